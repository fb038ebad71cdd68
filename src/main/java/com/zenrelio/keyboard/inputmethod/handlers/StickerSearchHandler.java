/*
 * Runs a search bar in the keyboard's suggestion strip for stickers and GIFs, and sends the chosen
 * image to the app being typed into. Focusing the search field binds the field's own input
 * connection to the service, so the keys type the query; losing focus unbinds it and restores
 * autocorrect. Each edit restarts a 1400 ms delay, after which the query is fetched on a pool
 * thread and shown on the main thread, with results cached per mode and query for five minutes.
 * Tapping a result downloads it with Glide to app-specific external storage, then commits it
 * inline for three listed host packages or hands it to ShareStickerActivity for all others. The
 * shared field inputMode, set by the visibility listener, picks hints, endpoints, category arrays
 * and analytics.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.Manifest;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.main.permissions.dialog.SetupWriteExternalActivity;
import com.zenrelio.keyboard.inputmethod.KeyboardViewController;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.net.responses.OnlineItemResponse;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.usage.DailyUsageTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Works as both the input handler for the search field and its TextWatcher, so every edit of the
 * query arrives in afterTextChanged.
 */
public class StickerSearchHandler extends BaseInputHandler implements TextWatcher {

    /**
     * Shared zero-length array, used to clear the suggestion row and as the type seed for toArray,
     * which allocates a new array of the right size whenever results exist.
     */
    private static final StickerItem[] EMPTY_ITEMS = new StickerItem[] {};

    /**
     * Field initializers run after super(service) returns, so editorInfo already exists here; it
     * describes the search field to its own input connection as a search box without suggestions.
     */
    public StickerSearchHandler(RedrawInputMethodService service) {
        super(service);
        editorInfo.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
        editorInfo.packageName = "com.zenrelio.keyboard";
    }

    /**
     * Kept from setupInputView so showResults and the stickers panel can be reached later; it
     * stays null until setup has run.
     */
    private RedrawInputView inputView;

    private boolean isSearchEnabled() {
        String search = "true";
        boolean out = Boolean.parseBoolean(search);
        return out;
    }

    private EditText searchField;
    private ImageView searchIcon;


    /**
     * Wires the strip's search icon and field; must run before any search or selection, since
     * later methods use searchField, searchIcon and inputView.
     */
    @Override
    public void setupInputView(RedrawInputView inputView) {
        if (!isSearchEnabled()) return;
        this.inputView = inputView;
        theme = ThemeManager.getInstance().getCurrentResources();
        searchIcon = getService().getKeyboardHolder().getSuggestionStripView().findViewById(R.id.gif_search_icon);
        // The icon's tag holds its state: 1 while the field is unfocused and shows the search
        // icon, 0 while it is focused and shows the cancel icon; onSearchIconClick branches on it.
        searchIcon.setTag(1);
        searchField = getService().getKeyboardHolder().getSuggestionStripView().findViewById(R.id.gif_search_field);
        searchField.clearFocus();
        searchField.addTextChangedListener(this);
        // Focus is the switch between typing into the host app and typing into the search field:
        // gaining it binds the field's connection, losing it unbinds and restores autocorrect.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    startSearchInput();
                    searchIcon.setImageResource(R.drawable.ic_cancel);
                    searchIcon.setTag(0);
                }else {
                    restoreKeyboard();
                    searchIcon.setImageResource(R.drawable.ic_search_white_36dp);
                    searchIcon.setTag(1);
                }
                // setImageResource replaces the drawable, so the tint has to be applied again on
                // each change, using the theme read at that moment.
                theme = ThemeManager.getInstance().getCurrentResources();
                PorterDuffColorFilter filter = new PorterDuffColorFilter(theme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
                searchIcon.getDrawable().setColorFilter(filter);
            }
        });
        searchIcon.setOnClickListener(this::onSearchIconClick);
        searchField.setOnClickListener(this::onSearchFieldClick);

        // Starts with an empty suggestion row until the first search returns.
        inputView.setGiphyItemClickListener(giphyClickListener);
        inputView.showGiphySuggestions(EMPTY_ITEMS);

        // Returning true for the search action consumes the key press; the search itself only runs
        // from the text watcher's delay.
        searchField.setOnEditorActionListener(this::isSearchAction);
    }

    /**
     * With tag 0 (field focused) the tap cancels; with any other tag it focuses the field, which
     * starts search input through the focus listener.
     */
    private void onSearchIconClick(View view) {
        if ((int)view.getTag() == 0){
            // clearFocus fires the focus listener, which unbinds the field and switches the icon
            // back; the following setText("") schedules a search that runNextSearch drops, since
            // runSearch returns on an empty query.
            searchField.clearFocus();
            searchField.setText("");
            // Mode 1 gets the sticker hint; mode 2 and every other mode get the GIF hint, matching
            // InputModeListener.
            switch (inputMode) {
                case 1:
                    if (searchField != null)
                        searchField.setHint(getContext2().getResources().getString(R.string.frgament_stickers_search_stickers));
                    break;
                case 2:
                    if (searchField != null)
                        searchField.setHint(getContext2().getResources().getString(R.string.frgament_gif_search_stickers));
                    break;
                default:
                    if (searchField != null)
                        searchField.setHint(getContext2().getResources().getString(R.string.frgament_gif_search_stickers));
                    break;
            }
        }else{
            searchField.requestFocus();
        }
    }

    /** A tap on the field: the keys type the query, so the stickers panel over them hides (as the emoji search's does). */
    private void onSearchFieldClick(View view) {
        // Rebinds the field without touching autocorrect, for taps on a field that may already
        // hold focus and so fire no focus change.
        beginSearchEdit();
        if (inputMode == 1) inputView.getStickersView().setVisibility(View.INVISIBLE);
    }

    /**
     * Registers for panel visibility so inputMode and the hint follow the open tab; onMenuToggled
     * removes the same listener.
     */
    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        getService().getKeyboardHolder().addListener(inputModeListener);
    }

    /**
     * Also unbinds the search field's connection so keys go back to the host app.
     */
    @Override
    public void onMenuToggled(boolean choice) {
        getService().getKeyboardHolder().removeListener(inputModeListener);
        getService().bindInput(null, null);
    }

    /**
     * Forwards to the superclass first, then prints the primary code to standard output.
     */
    @Override
    public void a(int primaryCode, int x, int y, boolean isKeyRepeat) {
        super.a(primaryCode, x, y, isKeyRepeat);
        System.out.println("[===] onCodeInput: " + primaryCode);
    }

    /**
     * Forwards to the superclass first, then prints the typed text to standard output.
     */
    @Override
    public void onTextTyped(String text) {
        super.onTextTyped(text);
        System.out.println("[===] onSwipeInput: " + text);
    }


    /**
     * Asks the input view to scroll to the named category within the given category array.
     */
    private void showCategoryItems(String categoryName, StickerItem[] items) {
        getService().getKeyboardHolder().getInputView().scrollToSuggestion(categoryName, items);
    }

    /**
     * One category chip: title is the pack name and position its index in the chip row, assigned
     * in first-seen order by showResults.
     */
    public static class StickerItem {
        public String title;
        public int position;
    }


    private final InputModeListener inputModeListener = new InputModeListener();

    /**
     * Tracks which panel is showing; inputMode is written here and read by hints, searches,
     * category taps and sharing.
     */
    private class InputModeListener implements KeyboardViewController.ViewVisibilityListener {

        @Override
        public void onVisibilityChanged(boolean isVisible, int inputMode) {
            // Stored even when the panel hides, so the last mode stays in effect for any search or
            // download still in flight.
            StickerSearchHandler.this.inputMode = inputMode;
            if (isVisible) {
                switch (inputMode) {
                    case 1:
                        if (searchField != null)
                            searchField.setHint(getContext2().getResources().getString(R.string.frgament_stickers_search_stickers));
                        break;
                    case 2:
                        if (searchField != null)
                            searchField.setHint(getContext2().getResources().getString(R.string.frgament_gif_search_stickers));
                        break;
                    default:
                        if (searchField != null)
                            searchField.setHint(getContext2().getResources().getString(R.string.frgament_gif_search_stickers));
                        break;
                }

            } else {
                // Hiding the panel leaves search mode, so keys are returned to the host app.
                restoreKeyboard();
            }
        }
    }

    /**
     * Pairs with startSearchInput: autocorrect is switched back on only when the temporary flag
     * shows this class switched it off, so a user's own setting is left alone.
     */
    public void restoreKeyboard() {
        getService().bindInput(null, null);

        if (AppPreferences.getInstance().isAutoCorrectTemporarilyDisabled()) {
            AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(false);
            AppPreferences.getInstance().setAutoCorrect(true);
        }
    }

    /**
     * Does nothing unless the strip's search bar is visible and the field exists.
     */
    private void startSearchInput() {
        if (!getService().getKeyboardHolder().getSuggestionStripView().isSearchBarVisible())
            return;

        if (searchField == null)
            return;

        searchField.requestFocus();
        // The connection is built from this class's editorInfo, so the service sees a search box;
        // the batch edit is begun before the service is handed the connection.
        BaseInputConnection connection = ((BaseInputConnection) searchField.onCreateInputConnection(this.editorInfo));
        connection.beginBatchEdit();

        // From here on the service sends key input to the search field instead of the host app.
        getService().bindInput(connection, this.editorInfo);

        // Autocorrect is turned off while typing a query and the temporary flag is set so
        // restoreKeyboard can undo exactly this change.
        if (AppPreferences.getInstance().isAutoCorrectEnabled()) {
            AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(true);
            AppPreferences.getInstance().setAutoCorrect(false);
        }
    }

    /**
     * Same binding as startSearchInput without the autocorrect change; used after a field tap and
     * after an inline GIF commit to return to the search field.
     */
    private void beginSearchEdit() {
        if (!getService().getKeyboardHolder().getSuggestionStripView().isSearchBarVisible())
            return;

        if (searchField == null)
            return;

        searchField.requestFocus();
        BaseInputConnection connection = ((BaseInputConnection) searchField.onCreateInputConnection(this.editorInfo));
        connection.beginBatchEdit();

        getService().bindInput(connection, this.editorInfo);
    }



    private final GiphyClickListener giphyClickListener = new GiphyClickListener();

    /**
     * Category chips from the latest sticker search and GIF search, kept apart so onGifSelected
     * scrolls within the right set; both are null before the first results.
     */
    private StickerItem[] stickerItems;
    private StickerItem[] gifItems;
    /**
     * 1 means the sticker panel, 2 the GIF panel; other values are treated like 2 except in
     * onGifSelected, which ignores them.
     */
    private int inputMode;
    private KeyboardThemeResources theme;

    /**
     * Removes a shared file one minute (60000 ms) later, giving the receiving app time to read it;
     * the Handler binds to the calling thread's looper, so this must be called on a looper thread,
     * as onPostExecute is.
     */
    public static void scheduleFileDeletion(File file) {
        new Handler().postDelayed(() -> deleteFile(file), 60000);
    }

    private static void deleteFile(File file) {
        file.delete();
    }

    private class GiphyClickListener implements RedrawInputView.GiphyListener {

        /**
         * Stores the query and position for the share analytics logged after download, then
         * downloads only if write storage permission is granted; otherwise it opens the permission
         * setup screen and the selection is dropped.
         */
        @Override
        public void onStickerSelected(String url, String searchQuery, int position, boolean isPng) {
            StickerSearchHandler.this.searchQuery = searchQuery;
            StickerSearchHandler.this.gifPosition = position;
            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext2(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (isPng) {
                    new PngDownloadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new GifDownloadTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                Intent i = new Intent();
                i.setClass(getContext2(), SetupWriteExternalActivity.class);
                // NEW_TASK is required to start an activity from the service context; the other
                // flags clear any earlier task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext2().startActivity(i);
            }
        }

        /**
         * Scrolls to a tapped category within the current mode's chips; modes other than 1 and 2
         * do nothing.
         */
        @Override
        public void onGifSelected(String categoryName) {
            switch (inputMode) {
                case 1:
                    AnalyticsTracker.getInstance().logEvent("keyboard_sticker_tab", "sticker_selected_category", categoryName);
                    showCategoryItems(categoryName, stickerItems);
                    break;
                case 2:
                    AnalyticsTracker.getInstance().logEvent("keyboard_gif_tab", "sticker_selected_category", categoryName);
                    showCategoryItems(categoryName, gifItems);
                    break;
            }
        }

    }

    /**
     * Downloads the GIF bytes on a pool thread, writes them to a file and shares the file on the
     * main thread; a null file means the download or write failed and nothing is shared.
     */
    class GifDownloadTask extends AsyncTask<java.lang.Void, java.lang.Void, File> {

        private String gifUrl;

        GifDownloadTask(String gifUrl) {
            this.gifUrl = gifUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(java.lang.Void... voids) {
            return downloadGif(voids);
        }

        @Override
        protected void onPostExecute(File file) {
            shareGif(file);
        }

        protected File downloadGif(java.lang.Void... voids) {
            try {
                // Blocks on Glide's future, which is allowed only because this runs in
                // doInBackground; interruption or a load failure ends in the null return below.
                byte[] gifBytes = (byte[]) com.bumptech.glide.Glide.with(getService())
                        .load(gifUrl)
                        .asGif()
                        .toBytes()
                        .into(5, 5)
                        .get();

                // The file name is the second-to-last path segment: for "a/b/xyz/file.gif" the
                // tokens end "xyz","file.gif", giving "xyz.gif"; another GIF with the same segment
                // overwrites it.
                String[] tokens = gifUrl.split("/");
                File gifFile;
                String gifName = tokens[tokens.length - 2];
                try {
                    // App-specific external pictures directory, which the FileProvider authority
                    // below has to cover for getUriForFile to succeed.
                    File externalFilesDir = getContext2().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    gifFile = new File(externalFilesDir, gifName + ".gif");
                    gifFile.getParentFile().mkdirs();
                    gifFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(gifFile);
                    fos.write(gifBytes);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                return gifFile;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Logs the share for the current mode, unbinds the search field so content goes to the
         * host app's own connection, then commits it inline or hands it to the share activity.
         */
        protected void shareGif(File gifFile) {
            if (gifFile == null) return;
            switch (inputMode) {
                case 1:
                    onStickerTabOpened();
                    break;
                case 2:
                    onGifTabOpened();
                    break;
                default:
                    onGifTabOpened();
                    break;
            }
            // Without this the service would still route input to the search field rather than the
            // host app.
            getService().bindInput(null, null);

            // Turns the file into a content URI that the receiving app can be granted read access
            // to.
            final Uri uri = FileProvider.getUriForFile(getService(), "com.zenrelio.keyboard.externalfiles", gifFile);
            ClipDescription description = new ClipDescription("", new String[]{"image/gif"});
            InputContentInfoCompat contentInfo = new InputContentInfoCompat(uri, description, null);
            int flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            // Older platforms get the read permission granted directly instead of through the flag
            if (android.os.Build.VERSION.SDK_INT < 25) {
                try {
                    getService().grantUriPermission(getService().getSuperEditorInfo().packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                flags = 0;
            }
            EditorInfo editorInfo = getService().getSuperEditorInfo();
            // Only these three host packages get the inline commitContent path; every other
            // package goes through ShareStickerActivity.
            if (editorInfo.packageName.equals("com.whatsapp") || editorInfo.packageName.equals("com.facebook.orca") || editorInfo.packageName.equals("com.instagram.android")) {
                InputConnectionCompat.commitContent(getService().getSuperInputConnection(), editorInfo, contentInfo, flags, null);
                // The file is deleted a minute after an inline commit; files passed to the share
                // activity are not scheduled here.
                scheduleFileDeletion(gifFile);
                // Returns to search mode so the user can pick again; it does nothing if the search
                // bar is hidden.
                beginSearchEdit();
            } else {
                String packageName = getService().getSuperEditorInfo().packageName;
                String gifPath = gifFile.getPath();
                Intent intent = new Intent(getContext2(), ShareStickerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("package_name", packageName);
                intent.putExtra("extra_gif", gifPath);
                getContext2().startActivity(intent);
            }
        }
    }

    /**
     * Same flow as GifDownloadTask for still images: decode a Bitmap, save it as PNG, then share
     * it.
     */
    class PngDownloadTask extends AsyncTask<java.lang.Void, java.lang.Void, File> {

        private String pngUrl;

        PngDownloadTask(String pngUrl) {
            this.pngUrl = pngUrl;
        }

        @Override
        protected File doInBackground(java.lang.Void... voids) {
            return downloadPng(voids);
        }

        @Override
        protected void onPostExecute(File file) {
            sharePng(file);
        }

        protected File downloadPng(java.lang.Void... voids) {
            try {

                // Blocks on Glide's future inside doInBackground; interruption or a load failure
                // ends in the null return below.
                Bitmap bitmap = (Bitmap) com.bumptech.glide.Glide.with(getService())
                        .load(pngUrl)
                        .asBitmap()
                        .into(-1, -1)
                        .get();

                File pngFile;
                try {
                    File externalFilesDir = getContext2().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // A fixed name, so each PNG download overwrites the last one.
                    pngFile = new File(externalFilesDir, "test.png");
                    pngFile.getParentFile().mkdirs();
                    pngFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(pngFile);
                    // PNG is lossless, so the quality value 100 is ignored by the compressor.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return pngFile;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void sharePng(File pngFile) {
            if (pngFile == null) return;
            switch (inputMode) {
                case 1:
                    onStickerTabOpened();
                    break;
                case 2:
                    onGifTabOpened();
                    break;
                default:
                    onGifTabOpened();
                    break;
            }
            // Unbinds the search field so commitContent reaches the host app's own connection.
            getService().bindInput(null, null);

            final Uri uri = FileProvider.getUriForFile(getService(), "com.zenrelio.keyboard.externalfiles", pngFile);

            EditorInfo editorInfo = getService().getSuperEditorInfo();
            if (editorInfo.packageName.equals("com.whatsapp") || editorInfo.packageName.equals("com.facebook.orca") || editorInfo.packageName.equals("com.instagram.android")) {
                ClipDescription description = new ClipDescription("", new String[]{"image/png"});
                InputContentInfoCompat contentInfo = new InputContentInfoCompat(uri, description, null);
                int   flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;

                // Older platforms get the read permission granted directly instead of through the flag
                if (android.os.Build.VERSION.SDK_INT < 25) {
                    try {
                        getService().grantUriPermission(getService().getSuperEditorInfo().packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    flags = 0;
                }
                // Unlike the GIF path, the search field is not rebound after this commit.
                InputConnectionCompat.commitContent(getService().getSuperInputConnection(), getService().getSuperEditorInfo(), contentInfo, flags, null);
                scheduleFileDeletion(pngFile);
            } else {
                // Every other host receives the file path through the share activity under the
                // extra "extra_png".
                String packageName = getService().getSuperEditorInfo().packageName;
                String gifPath = pngFile.getPath();
                Intent intent = new Intent(getContext2(), ShareStickerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("package_name", packageName);
                intent.putExtra("extra_png", gifPath);
                getContext2().startActivity(intent);
            }
        }
    }

    /**
     * Set on each selection and read by the analytics calls after the download finishes.
     */
    private String searchQuery;
    private int gifPosition;
    /**
     * The search waiting to run; afterTextChanged cancels and replaces it on every edit.
     */
    private Runnable pendingSearch;
    /**
     * Five minutes: 1000 * 60 * 5 = 300000 ms, after which a cached result is fetched again.
     */
    private long cacheTimeoutMs = 1000 * 60 * 5;
    /**
     * Results per "mode:query" key, read together with cacheTimes; both are written only on the
     * main thread, so the pool thread never touches them.
     */
    private Map<String, List<OnlineItemResponse>> searchResultsCache = new HashMap<>();
    /**
     * Maps each item id to its category chip index; entries are added across searches and an id
     * seen again gets its newer position.
     */
    private Map<Integer, Integer> pageIndexes = new HashMap<>();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Normalises the query, serves a cached result when fresh, otherwise fetches on a pool thread
     * and shows the result on the main thread.
     */
    private void runSearch(Editable editable) {
        // Trim and lower case make " Cat" and "cat" share one cache entry.
        final String query = editable.toString().trim().toLowerCase();
        // The mode is captured now, so a tab switch during the fetch still files and shows results
        // under the mode they were fetched for.
        final int mode = inputMode;
        if (query.isEmpty()) return;
        // For example mode 2 and query "cat" give the key "2:cat".
        final String key = mode + ":" + query;
        Long cachedAt = cacheTimes.get(key);
        if (cachedAt != null && System.currentTimeMillis() - cachedAt < cacheTimeoutMs) {
            showResults(mode, searchResultsCache.get(key));
            return;
        }
        // The network call runs off the main thread, as Android requires.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<OnlineItemResponse> found = fetchItems(mode == 1 ? "search/stickers" : "search/gifs", query);
            mainHandler.post(() -> {
                // A failed fetch leaves the cache and screen unchanged, so the same query is
                // fetched again next time.
                if (found == null) return;
                searchResultsCache.put(key, found);
                cacheTimes.put(key, System.currentTimeMillis());
                showResults(mode, found);
            });
        });
    }

    private Map<String, Long> cacheTimes = new HashMap<>();

    /** The items of the back end's answer to a search, or null when it can't be had. */
    private List<OnlineItemResponse> fetchItems(String path, String query) {
        try {
            // For example path "search/gifs" and query "happy cat" give "search/gifs?q=happy+cat"
            // after the resource's base URL.
            java.net.URL url = new java.net.URL(getContext2().getString(R.string.api_base_url) + path + "?q=" + java.net.URLEncoder.encode(query, "UTF-8"));
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
            try (java.io.Reader reader = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
                // Reads the "data" member of the top-level JSON object as an array of items; any
                // I/O or runtime failure, such as malformed JSON, yields null.
                com.google.gson.JsonElement data = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().get("data");
                return java.util.Arrays.asList(new com.google.gson.Gson().fromJson(data, OnlineItemResponse[].class));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Shows the items in the result row, with one category chip per pack. */
    private void showResults(int mode, List<OnlineItemResponse> items) {
        // Builds one chip per distinct item name in first-seen order: names A, B, A give chips A
        // at 0 and B at 1, and the three item ids map to 0, 1, 0.
        java.util.List<StickerItem> categories = new java.util.ArrayList<>();
        Map<String, Integer> positions = new HashMap<>();
        for (OnlineItemResponse item : items) {
            Integer position = positions.get(item.name);
            if (position == null) {
                position = categories.size();
                positions.put(item.name, position);
                StickerItem category = new StickerItem();
                category.title = item.name;
                category.position = position;
                categories.add(category);
            }
            pageIndexes.put(item.id, position);
        }
        StickerItem[] found = categories.toArray(EMPTY_ITEMS);
        // The chips are stored under the mode the search ran in, so onGifSelected later scrolls
        // within the same set.
        if (mode == 1) stickerItems = found; else gifItems = found;
        inputView.showGiphyResults(mode, items, pageIndexes);
        inputView.showGiphySuggestions(found);
    }

    /**
     * Called after a sticker is shared; advances the journey from day 1 to day 2 only when day 2
     * is unlocked, then logs the share and records a session.
     */
    private void onStickerTabOpened() {
        if(AppPreferences.getInstance().getJourneyCurrentDay()==1 && AppPreferences.getInstance().getJourneyUnlockDay()==2) {
            AppPreferences.getInstance().setJourneyCurrentDay(2);
            AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(2));
            CloudSync.getInstance().saveCompletedDay(2);
            DayAlarmScheduler dayScheduler = new DayAlarmScheduler();
            dayScheduler.scheduleCongratsAlarm(getService(),getService().getString(R.string.journey_day_2_title),getService().getString(R.string.journey_day_2_text),3);
        }
        AnalyticsTracker.getInstance().logStickerShared("keyboard_sticker_tab", searchQuery, gifPosition);
        DailyUsageTracker tracker = new DailyUsageTracker();
        tracker.recordSession();
    }

    /**
     * Called after a GIF is shared in mode 2 or any other mode; advances the journey from day 9 to
     * day 10 only when day 10 is unlocked, then logs the share and records it.
     */
    private void onGifTabOpened() {
        if(AppPreferences.getInstance().getJourneyCurrentDay()==9 && AppPreferences.getInstance().getJourneyUnlockDay()==10) {
            AppPreferences.getInstance().setJourneyCurrentDay(10);
            AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(10));
            CloudSync.getInstance().saveCompletedDay(10);
            DayAlarmScheduler dayScheduler = new DayAlarmScheduler();
            dayScheduler.scheduleCongratsAlarm(getContext2(),getContext2().getString(R.string.journey_day_10_title),getContext2().getString(R.string.journey_day_10_text),11);
        }
        AnalyticsTracker.getInstance().logGifShared("keyboard_gif_tab", searchQuery);
        DailyUsageTracker tracker = new DailyUsageTracker();
        tracker.recordShare();
    }

    /**
     * Describes the search field to its own input connection; set up in the constructor and passed
     * each time the field is bound.
     */
    private final EditorInfo editorInfo = new EditorInfo();

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Delays searching until typing pauses: each edit cancels the pending search and posts a new
     * one 1400 ms later, so typing "cat" quickly runs one search.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        mainHandler.removeCallbacks(pendingSearch);
        pendingSearch = () -> runSearch(editable);
        // The Editable itself is captured, so runSearch reads the field's text as it is when the
        // delay ends.
        mainHandler.postDelayed(pendingSearch, 1400);
    }

    /**
     * Returns true only for the search action, which consumes it; any other action is left for the
     * field to handle.
     */
    private boolean isSearchAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            return true;
        }
        return false;
    }
}
