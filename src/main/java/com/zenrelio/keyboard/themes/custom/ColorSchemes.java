/*
 * Builds the color palettes for the custom theme editor from the asset file
 * custom_theme_color_schemes.json and keeps each result in a static field. Each JSON loader reads
 * the whole asset again and returns null when it cannot be read. It resolves the top-level
 * "white", "black" and "grey" entries to ints and maps each per-item font name to one of them. A
 * JSONException is printed and ends parsing, so the caller gets whatever items were added before
 * it. getDefaultKeyStyles and loadBackgroundSchemes return their cached list on later calls.
 * loadKeyColors and loadLabelKeyColors rebuild and overwrite their field on every call.
 */
package com.zenrelio.keyboard.themes.custom;

import android.content.Context;
import android.graphics.Color;

import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundItem;
import com.zenrelio.keyboard.app.customkeyboard.model.colors.ColorItem;
import com.zenrelio.keyboard.app.customkeyboard.model.colors.ThemeColors;
import com.zenrelio.keyboard.app.customkeyboard.model.options.ToggleSettings;
import com.zenrelio.keyboard.utils.AssetTextReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ColorSchemes {
    
    /**
     * Static caches shared by every caller, so callers of the caching loaders all receive the same
     * list instance.
     */
    private static List<ToggleSettings> defaultKeyStyles;
    private static List<BackgroundItem> backgroundSchemes;
    private static List<ThemeColors> labelKeyColors;
    private static List<ColorItem> keyColors;

    /**
     * Builds two fixed ToggleSettings entries on the first call and returns that same list
     * afterwards.
     */
    static List<ToggleSettings> getDefaultKeyStyles() {
        if (defaultKeyStyles != null) return defaultKeyStyles;

        defaultKeyStyles = new ArrayList<>();
        defaultKeyStyles.add(new ToggleSettings(true, true, 1, false));
        defaultKeyStyles.add(new ToggleSettings(false, false, 1, false));
        return defaultKeyStyles;
    }

    static List<BackgroundItem> loadBackgroundSchemes(Context context) {
        // The cache is set only after the asset has been read, so a null read is retried on the
        // next call.
        if (backgroundSchemes != null) return backgroundSchemes;

        String json = AssetTextReader.readAssetText(context, new AssetTextReader.AssetStreamOpener(), "custom_theme_color_schemes.json");
        if (json == null) {
            return null;
        }
        // The field is assigned before parsing, so if parsing fails partway, the partly filled
        // list stays cached and is returned on every later call.
        backgroundSchemes = new ArrayList<>(10);
        try {
            JSONObject response = new JSONObject(json);
            int whiteColor = Color.parseColor(response.getString("white"));
            int blackColor = Color.parseColor(response.getString("black"));
            JSONArray keyBackgrounds = response.getJSONArray("backgrounds");
            for (int i = 0; i < keyBackgrounds.length(); i++) {
                JSONObject backgroundItem = keyBackgrounds.getJSONObject(i);
                // A missing "light" falls back to "dark". The default is evaluated first, so an
                // item without "dark" throws even when it has "light".
                String light = backgroundItem.optString("light", backgroundItem.getString("dark"));
                String lightFont = backgroundItem.optString("lightFont", backgroundItem.getString("darkFont"));

                // A font value of exactly "white" maps to the white color, and any other string
                // maps to black.
                backgroundSchemes.add(new BackgroundItem(backgroundItem.getString("name"),
                        Color.parseColor(backgroundItem.getString("base")),
                        Color.parseColor(light),
                        Color.parseColor(backgroundItem.getString("dark")),
                        backgroundItem.getString("baseFont").equals("white") ? whiteColor : blackColor,
                        lightFont.equals("white") ? whiteColor : blackColor,
                        backgroundItem.getString("darkFont").equals("white") ? whiteColor : blackColor));
            }
        } catch (JSONException e) {
            // Printing the stack trace is the only error handling; the method still returns the
            // list as far as it got.
            e.printStackTrace();
        }
        return backgroundSchemes;
    }

    /**
     * Not cached: keyType picks the array named "keys_" plus the number, so 2 reads "keys_2". A
     * non-white base font maps to grey, while the light and dark fonts map to black.
     */
    static List<ColorItem> loadKeyColors(Context context, int keyType) {

        String json = AssetTextReader.readAssetText(context, new AssetTextReader.AssetStreamOpener(), "custom_theme_color_schemes.json");
        if (json == null) {
            return null;
        }

        keyColors = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(json);
            int whiteColor = Color.parseColor(response.getString("white"));
            int blackColor = Color.parseColor(response.getString("black"));
            int greyColor = Color.parseColor(response.getString("grey"));
            // If the array is missing, this throws, is caught below, and an empty list is
            // returned.
            JSONArray keys = response.getJSONArray("keys_" + keyType);
            for (int i = 0; i < keys.length(); i++) {
                JSONObject keyItem = keys.getJSONObject(i);
                keyColors.add(new ColorItem(Color.parseColor(keyItem.getString("base")),
                        Color.parseColor(keyItem.getString("light")),
                        Color.parseColor(keyItem.getString("dark")),
                        keyItem.getString("baseFont").equals("white") ? whiteColor : greyColor,
                        keyItem.getString("lightFont").equals("white") ? whiteColor : blackColor,
                        keyItem.getString("darkFont").equals("white") ? whiteColor : blackColor,
                        keyItem.getBoolean("isWhite")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyColors;
    }

    /**
     * Same parsing as the key colors, but it reads the "keys_label" array, has no grey case and
     * produces ThemeColors without the isWhite flag.
     */
    static List<ThemeColors> loadLabelKeyColors(Context context) {

        String json = AssetTextReader.readAssetText(context, new AssetTextReader.AssetStreamOpener(), "custom_theme_color_schemes.json");
        if (json == null) {
            return null;
        }

        labelKeyColors = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(json);
            int whiteColor = Color.parseColor(response.getString("white"));
            int blackColor = Color.parseColor(response.getString("black"));
            JSONArray keys = response.getJSONArray("keys_label");
            for (int i = 0; i < keys.length(); i++) {
                JSONObject keyItem = keys.getJSONObject(i);
                labelKeyColors.add(new ThemeColors(Color.parseColor(keyItem.getString("base")),
                        Color.parseColor(keyItem.getString("light")),
                        Color.parseColor(keyItem.getString("dark")),
                        keyItem.getString("baseFont").equals("white") ? whiteColor : blackColor,
                        keyItem.getString("lightFont").equals("white") ? whiteColor : blackColor,
                        keyItem.getString("darkFont").equals("white") ? whiteColor : blackColor));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return labelKeyColors;
    }
}
