/*
 * Fetches the store catalogue as JSON on one background thread and turns it into StoreItem lists
 * and StoreSectionDetails packs. Each load method starts from empty results, tries one GET and
 * parse, logs any exception, and then posts whatever results it holds to the main looper. A
 * failure part-way can therefore deliver partial data, such as filled theme packs with empty
 * wallpaper and sticker packs. Requests run one at a time in the order they were submitted.
 */
package com.zenrelio.keyboard.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RedrawApplication;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store catalogue of the app's back end (R.string.api_base_url): theme, wallpaper and sticker packs.
 * Answers come in the back end's {status, data} envelope; callbacks run on the main thread, with empty
 * lists when the back end can't be reached.
 */
public class StoreRepository {

    public interface ThemesCallback {
        void onThemesLoaded(List<StoreItem> themeList);
    }

    public interface StickersCallback {
        void onStickersLoaded(ArrayList<String> trendingGroups, List<StoreItem> stickerList);
    }

    public interface CatalogCallback {
        void onCatalogLoaded(List<StoreSectionDetails> themePacks, List<StoreSectionDetails> wallpaperPacks,
                             List<StoreSectionDetails> stickerPacks);
    }

    /**
     * A lazily created, synchronized singleton, so the app shares one executor and one main-thread
     * handler.
     */
    private static StoreRepository instance;

    /**
     * A single worker thread runs requests one after another. A slow catalogue call therefore
     * delays any themes or stickers request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized StoreRepository getInstance() {
        if (instance == null) {
            instance = new StoreRepository();
        }
        return instance;
    }

    /** The theme items of a category ("trending", ...), or of all packs when it is null. */
    public void loadThemes(String category, ThemesCallback callback) {
        executor.execute(() -> {
            List<StoreItem> items = new ArrayList<>();
            try {
                // The envelope's data must be an array here. Anything else throws
                // ClassCastException, which the catch turns into an empty list.
                items = parseItems(((JSONArray) get("store/themes", category)));
            } catch (Exception e) {
                Log.w("StoreRepository", "themes: " + e);
            }
            // Copied into a final local because the posted lambda can capture only effectively
            // final variables.
            List<StoreItem> result = items;
            mainHandler.post(() -> callback.onThemesLoaded(result));
        });
    }

    /** The sticker items of a category (all when it is null) and the trending sticker groups. */
    public void loadStickers(String category, StickersCallback callback) {
        executor.execute(() -> {
            ArrayList<String> groups = new ArrayList<>();
            List<StoreItem> items = new ArrayList<>();
            try {
                JSONObject data = (JSONObject) get("store/stickers", category);
                // Groups are filled before the items are parsed. If items then fail, the callback
                // gets the groups with an empty item list.
                JSONArray names = data.getJSONArray("trendingGroups");
                for (int i = 0; i < names.length(); i++) {
                    groups.add(names.getString(i));
                }
                items = parseItems(data.getJSONArray("items"));
            } catch (Exception e) {
                Log.w("StoreRepository", "stickers: " + e);
            }
            List<StoreItem> result = items;
            mainHandler.post(() -> callback.onStickersLoaded(groups, result));
        });
    }

    /** All packs of the catalogue. */
    public void loadCatalog(CatalogCallback callback) {
        executor.execute(() -> {
            List<StoreSectionDetails> themes = new ArrayList<>();
            List<StoreSectionDetails> wallpapers = new ArrayList<>();
            List<StoreSectionDetails> stickers = new ArrayList<>();
            try {
                JSONObject data = (JSONObject) get("store/catalog", null);
                // Each list is assigned as soon as it parses. A later failure leaves the earlier
                // lists filled and the rest empty.
                themes = parsePacks(data.getJSONArray("themes"));
                wallpapers = parsePacks(data.getJSONArray("wallpapers"));
                stickers = parsePacks(data.getJSONArray("stickers"));
            } catch (Exception e) {
                Log.w("StoreRepository", "catalog: " + e);
            }
            List<StoreSectionDetails> t = themes, w = wallpapers, s = stickers;
            mainHandler.post(() -> callback.onCatalogLoaded(t, w, s));
        });
    }

    private static List<StoreSectionDetails> parsePacks(JSONArray array) throws Exception {
        List<StoreSectionDetails> packs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // Only "items" is required, and a pack without it aborts the whole catalogue. The
            // other fields use org.json's opt methods, which give "" for a missing string and 0
            // for a missing count.
            StoreSectionDetails pack = new StoreSectionDetails(parseItems(json.getJSONArray("items")), json.optString("title"));
            pack.subtitle = json.optString("subtitle");
            pack.author = json.optString("author");
            pack.footer = json.optString("footer");
            pack.link = json.optString("link");
            pack.count = json.optInt("count");
            packs.add(pack);
        }
        return packs;
    }

    private static List<StoreItem> parseItems(JSONArray array) throws Exception {
        List<StoreItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // One malformed item throws and discards the entire list, not just that item.
            items.add(StoreItem.fromJson(array.getJSONObject(i)));
        }
        return items;
    }

    /** GET of a back-end path; returns the envelope's data. */
    private static Object get(String path, String category) throws Exception {
        // The path is joined to the base URL with no separator added. The category is URL-encoded,
        // so "new & hot" becomes "?category=new+%26+hot".
        String url = RedrawApplication.getContext().getString(R.string.api_base_url) + path
                + (category != null ? "?category=" + java.net.URLEncoder.encode(category, "UTF-8") : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 seconds. An unreachable back end fails with an exception instead of
        // blocking the single worker thread for ever.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // HttpURLConnection throws on getInputStream for HTTP error statuses, so those also end as
        // empty results.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8. JSONObject.get throws when "data" is missing, which
            // the caller treats as a failure.
            return new JSONObject(out.toString("UTF-8")).get("data");
        } finally {
            // Disconnects in finally, so the connection is released on both success and failure.
            connection.disconnect();
        }
    }
}
