/*
 * Persists the chosen custom keyboard selection as a serialized KeyboardSelection in default
 * shared preferences and exposes its indices to CustomThemeManager, falling back to defaults when
 * nothing is saved or a field still holds the -1 reset value. selectedIndex names the
 * /custom/<id>/ folder for the background image; it is set from the saved theme id on load, from
 * the slot id on save, and to a clock-based value by newImagePath. init must run once before
 * getInstance.
 */
package com.zenrelio.keyboard.themes.custom;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.room.ThemeRepository;
import com.zenrelio.keyboard.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomThemeStore {
    private static CustomThemeStore instance;

    private Context context;
    private KeyboardSelection current;

    /**
     * -1 until read from preferences or set by load, save or newImagePath.
     */
    private int selectedIndex = -1;
    private Set<Object> listeners = new HashSet<>();

    private CustomThemeStore(Context context) {
        this.context = context;
        this.load();
    }

    public static void init(Context context) {
        if (instance != null) throw new IllegalStateException();
        instance = new CustomThemeStore(context);
    }

    public static CustomThemeStore getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    public KeyboardSelection getCurrent() {
        return current == null? null : current;
    }

    public int getSelectedIndex() {
        if (selectedIndex == -1) {
            selectedIndex = readSelectedIndex();
        }
        return normalizeIndex(selectedIndex);
    }

    public int getBackgroundIndex() {
        // Each index getter returns its fallback both when nothing is saved and when the field is
        // negative; layout and symbol fall back to 1, the others to 0.
        return current == null? 0 : current.backgroundIndex >= 0 ? current.backgroundIndex : 0;
    }

    public int getColorIndex() {
        // save stores the slot's image filter colour in keyIndex and its key colour in colorIndex,
        // so getColorIndex returns the former and getKeyIndex the latter.
        return current == null? 0 : current.keyIndex >= 0 ? current.keyIndex : 0;
    }

    public int getKeyIndex() {
        return current == null? 0 : current.colorIndex >= 0 ? current.colorIndex : 0;
    }

    public int getLayoutIndex() {
        return current == null? 1 : current.textColorIndex >= 0 ? current.textColorIndex : 1;
    }

    public int getSymbolIndex() {
        return current == null? 1 : current.fontIndex >= 0 ? current.fontIndex : 1;
    }

    public int getOpacity() {
        // save stores the slot's transparency in symbolIndex; unlike the index getters there is no
        // negative check, so a selection built by reset yields -1.
        return current == null? 0 : current.symbolIndex;
    }

    public String getThemePath(int selectedIndex) {
        return "/custom/" + selectedIndex + "/custom_theme_image.png";
    }

    public String getImagePath() {
        // Uses the field directly, not getSelectedIndex, so before anything sets it the path
        // contains -1.
        return getThemePath(selectedIndex);
    }

    public String newImagePath() {
        // The int cast keeps the low 32 bits of the clock, so the id may be negative; storing it
        // in selectedIndex makes later getImagePath calls return this same new path.
        int ms = (int) System.currentTimeMillis();
        selectedIndex = ms;
        return getThemePath(selectedIndex);
    }

    /** The custom themes saved in Room (as last loaded by an observer of the repository), the current one as itself. */
    public List<KeyboardSelection> getThemeList() {
        List<KeyboardSelection> list = new ArrayList<>();
        List<CustomSlotModel> slots = ThemeRepository.getInstance((Application) context.getApplicationContext()).getThemes().getValue();
        // A missing value is treated as an empty repository; the current selection object is
        // reused for its matching id so identity lookups such as indexOf succeed.
        for (CustomSlotModel model : slots == null ? new ArrayList<CustomSlotModel>() : slots) {
            boolean isCurrent = current != null && current.theme != null && current.theme.id == model.id;
            list.add(isCurrent ? current : new KeyboardSelection(model.getIndexBackground(), model.isHasImage(),
                    model.getIndexImageFilterColor(), model.getIndexKeyColor(), model.getIndexKeyLabelColor(),
                    model.getIndexKeyShape(), model.getTransparency(),
                    new UriThemeEntry(Uri.parse(model.getThumbnailUri()), model.getName(), model.id), model.isDefault()));
        }
        return list;
    }

    public KeyboardSelection load() {
        if (current == null) {
            current = readSavedTheme();
        }

        return current;
    }

    private int readSelectedIndex() {
        int selected = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(
                        context.getResources().getString(R.string.pref_custom_keyboard_current),
                        0);

        return selected;
    }

    private KeyboardSelection readSavedTheme() {
        String data = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(
                        context.getResources().getString(R.string.pref_custom_keyboard_selected),
                        null);

        KeyboardSelection selection = new KeyboardSelection();

        // With no saved string, or data that does not deserialize to a KeyboardSelection, the
        // fresh selection with all -1 indices is kept and the getters use their fallbacks.
        if (data != null) {
            Object object = AppUtils.deserialize(data);
            if (object instanceof KeyboardSelection) {
                selection = (KeyboardSelection) object;
            }
        }

        // A restored theme id becomes selectedIndex, pointing getImagePath at that theme's folder.
        if (selection != null && selection.theme != null) {
            selectedIndex = selection.theme.id;
        }

        return selection;
    }

    private int normalizeIndex(int index) {
        return index;
    }

    public void save(CustomSlotModel model) {
        UriThemeEntry entry = new UriThemeEntry(Uri.parse(model.getThumbnailUri()), model.getName(), model.id);
        this.current = new KeyboardSelection(
                model.getIndexBackground(),
                model.isHasImage(),
                model.getIndexImageFilterColor(),
                model.getIndexKeyColor(),
                model.getIndexKeyLabelColor(),
                model.getIndexKeyShape(),
                model.getTransparency(),
                entry,
                model.isDefault()
        );

        if (this.current == null) return;

        // apply() writes asynchronously, while the in-memory current is already updated for
        // readers in this process.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(
                        context.getResources().getString(R.string.pref_custom_keyboard_selected),
                        AppUtils.serialize(this.current))
                .apply();

        selectedIndex = model.id;
    }
}
