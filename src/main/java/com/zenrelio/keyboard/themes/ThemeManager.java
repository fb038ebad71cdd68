/*
 * Keeps one process-wide instance that asks two theme loaders (keyed 2 and 3) for their themes,
 * merges the answers into installedThemes and builds KeyboardThemeResources for the chosen theme.
 * Loading is asynchronous: pendingLoadCount is -1 when idle and counts loader answers while a load
 * runs. The merged list is published only when every loader has answered, and threads waiting on
 * that list are then woken. init must run once before getInstance, applyTheme needs the list
 * loaded, and getCurrentResources blocks on the list's monitor until loading ends. Registered
 * listeners hear of applied themes, removed themes and list changes.
 */
package com.zenrelio.keyboard.themes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.themes.custom.CustomThemeProvider;
import com.zenrelio.keyboard.themes.custom.CustomThemeStore;
import com.zenrelio.keyboard.themes.custom.KeyboardSelection;
import com.zenrelio.keyboard.themes.custom.UriThemeEntry;
import com.zenrelio.keyboard.themes.redraw.RedrawThemeLoader;
import com.zenrelio.keyboard.utils.PriorityExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThemeManager {
    private static final String TAG = "c";

    /**
     * onThemeApplied is called from applyTheme and onThemeRemoved from deleteTheme, both on the
     * caller's thread; onThemesChanged is posted to the main thread and gets the live installed
     * list.
     */
    public interface ThemeListener {

        void onThemeApplied(ThemeInfo newTheme);

        void onThemesChanged(List<ThemeInfo> installedThemes);

        void onThemeRemoved(ThemeInfo themeRemoved);
    }


    private static ThemeManager instance;

    /**
     * Keys are the source numbers stamped on each ThemeInfo during loading; buildResources and
     * deleteTheme use them to find the loader that owns a theme.
     */
    private final Map<Integer, ThemeLoader> themeLoaders = new LinkedHashMap<>();
    private final io.a.a.a.a.c<ThemeListener> listeners = new io.a.a.a.a.a_2<>();
    private final io.a.a.a.a.c<Object> callbacks = new io.a.a.a.a.a_2<>();

    private ThemeInfo currentTheme = null;
    private KeyboardThemeResources currentResources;
    private final List<ThemeInfo> installedThemes = new ArrayList<>();

    private Context context;

    /**
     * The number of loaders registered here is the number of answers loadInstalledThemesAsync
     * waits for before publishing the list.
     */
    private ThemeManager(Context context) {
        this.context = context;

        themeLoaders.put(2, new RedrawThemeLoader(context));
        themeLoaders.put(3, new CustomThemeProvider(context));
    }

    /**
     * With two loaders, a running load moves the count 0, 1, 2 and then back to -1 when the list
     * is published.
     */
    public boolean isLoading() {
        return pendingLoadCount > -1;
    }

    private boolean hasInstalledThemes() {
        return installedThemes.size() > 0;
    }

    /**
     * A second call throws; start() begins the first asynchronous load at once.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new ThemeManager(context);
        instance.start();
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    static PriorityExecutor getTaskExecutor() {
        return PriorityExecutor.instance;
    }

    public ThemeInfo getCurrentTheme() {
        if (currentTheme == null) {
            currentTheme = AppPreferences.getInstance().getTheme();
        }
        return currentTheme;
    }

    /**
     * The first applyTheme fails while the list is empty (it also starts a load) or when building
     * resources throws. In that case this waits on the list until loading ends, looping because
     * wait can return early. It then retries the saved theme and finally null, which makes
     * applyTheme fall back to the current theme or the one with id -1.
     */
    public KeyboardThemeResources getCurrentResources() {
        if (currentResources == null) {
            boolean success = applyTheme(AppPreferences.getInstance().getTheme());

            if (!success) {
                List<ThemeInfo> themes = getInstance().getInstalledThemes();
                synchronized (themes) {
                    while (getInstance().isLoading()) {
                        try {
                            Log.d(TAG, "waiting from " + Thread.currentThread());
                            themes.wait();
                        } catch (InterruptedException ignore) {
                        }
                    }
                    if (!applyTheme(AppPreferences.getInstance().getTheme())) {
                        applyTheme(null);
                    }
                }
            }
        }

        return currentResources;
    }

    public void start() {
        loadInstalledThemesAsync();
    }

    public List<ThemeInfo> getInstalledThemes() {
        // Returns the live list, which stays empty until the running load publishes and is then
        // refilled in place.
        if (!hasInstalledThemes()) loadInstalledThemesAsync();
        return installedThemes;
    }

    private int pendingLoadCount = -1;


    public void loadInstalledThemesAsync() {
        if (isLoading()) {
            return;
        }
        pendingLoadCount = 0;
        // Answers collect here across callbacks, so readers of installedThemes never see a
        // half-merged list.
        final List<ThemeInfo> allThemes = new ArrayList<>();
        for (final Map.Entry<Integer, ThemeLoader> entry : themeLoaders.entrySet()) {
            entry.getValue().getThemes(new ThemeLoader.OnThemesLoadedListener() {
                @Override
                public void onThemesLoaded(List<ThemeInfo> themes) {
                    // Locking installedThemes serialises loader callbacks and is the monitor
                    // getCurrentResources waits on.
                    synchronized (installedThemes) {
                        Log.d("getInstalledThemesAsync", "onResponse (#" + entry.getKey() + ") " + Thread.currentThread());
                        ++pendingLoadCount;
                        for (ThemeInfo theme : themes) {
                            // The source is what buildResources and deleteTheme later use to find
                            // this loader.
                            theme.source = entry.getKey();
                            allThemes.add(theme);
                        }
                        Log.d("getInstalledThemesAsync", "mInstalledThemesAsync is " + pendingLoadCount + "; "
                                + "mThemeLoaders.size() is " + themeLoaders.size());
                        if (pendingLoadCount == themeLoaders.size()) {
                            installedThemes.clear();
                            installedThemes.addAll(allThemes);
                            Log.d("getInstalledThemesAsync", "will notify from " + Thread.currentThread());
                            // The count is reset before notifyAll so woken waiters see isLoading()
                            // as false and leave their loop.
                            pendingLoadCount = -1;
                            installedThemes.notifyAll();
                        }
                    }
                }
            });
        }
    }

    /**
     * Listeners run on the main thread, whichever thread calls this.
     */
    public void postNotifyListeners() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });
    }


    /**
     * Drops nulls, every theme from source 3 and the id 999999999 entry, then copies the filtered
     * view into a new list that later changes to installedThemes do not affect.
     */
    public List<ThemeInfo> getUsableThemes() {
        Iterable<ThemeInfo> filteredThemes = Collections2.filter(getInstalledThemes(), new Predicate<ThemeInfo>() {
            @Override
            public boolean apply(ThemeInfo input) {
                return input != null && input.source != 3 && input.id != 999999999;
            }
        });
        List<ThemeInfo> themeList = new ArrayList<>();
        for (ThemeInfo currentTheme : filteredThemes) {
            themeList.add(currentTheme);

        }
        return themeList;
    }

    /**
     * For id 999999999 the installed entry is found or taken from loader 3's first theme. It may
     * then be swapped for a new entry built from the custom store's current selection, or rebuilt
     * under the given name. Listeners are always told the list changed, even when applying fails.
     */
    public boolean selectThemeById(int id, String name) {
        ThemeInfo theme = findThemeById(id);
        if (id == 999999999) {
            boolean create = false;
            if (theme == null) {
                List<ThemeInfo> customThemes = themeLoaders.get(3).getThemes();
                if (!customThemes.isEmpty()) {
                    theme = customThemes.get(0);
                    create = true;
                    theme.source = 3;
                    installedThemes.add(theme);
                }
            }
            boolean created = false;
            if (theme != null) {
                KeyboardSelection theCurrent = CustomThemeStore.getInstance().getCurrent();
                if (theCurrent != null && theCurrent.getTheme() != null) {
                    // If the store's current selection points at a different uri, the entry is
                    // replaced by one made from that selection, carrying the same id and the new
                    // name.
                    if (!theme.getUri().equals(theCurrent.getTheme().getUri())) {
                        // Replacement happens only if the old entry was really in the list.
                        if (installedThemes.remove(theme)) {
                            theme = CustomThemeStore.getInstance().getCurrent().getTheme();
                            theme = new UriThemeEntry(theme.uri, theme.name, 999999999);
                            theme.source = 3;
                            theme.name = name;
                            installedThemes.add(theme);
                            created = true;
                        }
                    }
                }
            }
            // An existing entry that was neither just created nor replaced is rebuilt with its own
            // uri and the new name.
            if (!created && !create) {
                if (theme != null) {
                    if (installedThemes.remove(theme)) {
                        theme = new UriThemeEntry(theme.uri, theme.name, 999999999);
                        theme.source = 3;
                        theme.name = name;
                        installedThemes.add(theme);
                    }
                }
            }
        }
        boolean success = theme != null && applyTheme(theme);


        // force notify change
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyListeners();
            }
        });

        return success;
    }

    public boolean selectTheme(ThemeInfo t) {
        return t != null && applyTheme(t);
    }

    private ThemeInfo findThemeById(int id) {
        for (int i = 0; i < installedThemes.size(); i++) {
            if (installedThemes.get(i).id == id) {
                return installedThemes.get(i);
            }
        }
        return null;
    }

    /**
     * A theme whose source has no registered loader is built by the source 3 loader.
     */
    private KeyboardThemeResources buildResources(ThemeInfo info) {
        ThemeLoader loader = themeLoaders.get(info.source);
        return (loader == null ? themeLoaders.get(3) : loader).getResources(info);
    }


    /**
     * Compares by identity and removes every matching registration.
     */
    public void removeListener(ThemeListener listener) {
        final Iterator<ThemeListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            if (listener == iterator.next()) iterator.remove();
        }
    }

    public void addListener(ThemeListener listener) {
        listeners.a(listener);
    }

    private static Set<ImageView> pendingImageViews = new HashSet<>();

    /**
     * Returns false without changes while no themes are loaded, and starts a load in that case.
     */
    public boolean applyTheme(ThemeInfo theme) {
        if (!hasInstalledThemes()) {
            loadInstalledThemesAsync();
            return false;
        }
        // A null theme (when the list holds no null) falls back to the current theme, else to the
        // installed theme with id -1; if neither exists it stays null.
        if (installedThemes.indexOf(theme) == -1 && theme == null) {
            if (currentTheme != null)
                theme = currentTheme;
            else {
                for (ThemeInfo info : installedThemes) {
                    if (info.id == -1) {
                        theme = info;
                        break;
                    }
                }
            }
        }
        KeyboardThemeResources resources;
        // A null theme makes buildResources throw on info.source; that and any loader failure end
        // here as false.
        try {
            resources = buildResources(theme);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (resources == null) return false;

        pendingImageViews.clear();

        // Resources and theme are replaced only after a successful build, so a failed apply keeps
        // the previous theme in place.
        currentResources = resources;
        currentTheme = theme;

        AppPreferences.getInstance().setTheme(currentTheme);
        notifyThemeApplied(currentTheme);
        return true;
    }

    /**
     * Throws when no loader is registered for the theme's source; otherwise the loader deletes it,
     * it leaves the installed list and listeners are told.
     */
    public void deleteTheme(ThemeInfo ti) {
        if (ti == null) {
            return;
        }
        ThemeLoader loader = themeLoaders.get(ti.source);
        if (loader == null) {
            throw new RuntimeException();
        }
        loader.deleteTheme(ti);
        getInstalledThemes().remove(ti);
        notifyThemeRemoved(ti);
    }

    private void notifyThemeRemoved(ThemeInfo ti) {
        for (ThemeListener mListener : listeners) {
            mListener.onThemeRemoved(ti);
        }
    }

    private void notifyThemeApplied(ThemeInfo ti) {
        for (ThemeListener mListener : listeners) {
            mListener.onThemeApplied(ti);
        }
    }

    private void notifyListeners() {
        for (ThemeListener mListener : listeners) {
            mListener.onThemesChanged(installedThemes);
        }
    }

    /**
     * Searches the installed list by id and returns false while it is still empty.
     */
    public boolean hasTheme(int themeId) {
        if (installedThemes == null) {
            getInstalledThemes();
            return false;
        } else {
            for (ThemeInfo theme : installedThemes) {
                if (theme.id == themeId) {
                    return true;
                }
            }
        }
        return false;
    }

}
