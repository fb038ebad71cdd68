/*
 * Reads a JSON array of emoji categories in the background into a SparseArray keyed 0, 1, 2… in
 * input order. Each category's "items" array gives one EmojiModel per entry, built from its
 * "category", "cp", "tags" and "tts" fields. Only emoji that pass isDrawableEmoji are kept. On
 * completion the result is only logged.
 */
package com.android.inputmethod.keyboard.emoji.loader;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.android.inputmethod.keyboard.emoji.tags.SpecificationLDML.EmojiCategory.EmojiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiCategoryLoader extends AsyncTask<Void, Void, SparseArray<List<EmojiModel>>> {

    private static final String LOG_TAG = "a";
    /**
     * Advanced once per parsed category, so the keys run over 0..n−1 with no gaps.
     */
    private int                        nextCategoryIndex;
    private SparseArray<List<EmojiModel>> categoryModels;

    private JSONArray categories;

    protected EmojiCategoryLoader(JSONArray categories) {
        this.categories = categories;
        this.categoryModels = new SparseArray<>();
    }

    protected SparseArray<List<EmojiModel>> doInBackground(Void... inputStreams) {
        final long start           = System.currentTimeMillis();
        JSONObject specification;
        try {
            for (int category = 0; category < categories.length(); category++) {
                specification = categories.getJSONObject(category);
                JSONArray            emojis        = specification.optJSONArray("items");
                List<EmojiModel> emojiModels   = new ArrayList<>();
                for (int emoji = 0; emoji < emojis.length(); emoji++) {
                    JSONObject emojiJSON   = emojis.getJSONObject(emoji);
                    EmojiModel emojiEntity = new EmojiModel();

                    // optString yields an empty string for an absent key, so an item without "cp"
                    // fails isDrawableEmoji and is dropped.
                    emojiEntity.mCategory = emojiJSON.optString("category");
                    emojiEntity.mEmoji = emojiJSON.optString("cp");
                    emojiEntity.mTagString = emojiJSON.optString("tags");
                    emojiEntity.mTextToSpeach = emojiJSON.optString("tts");

                    if (isDrawableEmoji(emojiEntity.getEmoji())) {
                        emojiModels.add(emojiEntity);
                    }
                }
                this.categoryModels.put(this.nextCategoryIndex++, emojiModels);
            }
            Log.d(LOG_TAG, ".doInBackground() numberOfCategories: " + this.categoryModels.size());
        } catch (JSONException e) {
            Log.e(LOG_TAG, ".doInBackground() fill Emoji Categories failed: " + e.getMessage());
        }
        Log.d(LOG_TAG, ".generate() reading json from input stream took: " + (System.currentTimeMillis() - start) + " ms.");
        return this.categoryModels;
    }

    @Override
    protected void onPostExecute(SparseArray<List<EmojiModel>> categoryModels) {
        logResults(categoryModels);
    }

    protected void logResults(SparseArray<List<EmojiModel>> categoryModels) {
        for (int category = 0; category < categoryModels.size(); category++) {
            Log.d(LOG_TAG, ".onPostExecute() we have : " + (categoryModels.keyAt(category) + "    =    " + categoryModels.valueAt(category)));
        }

    }

    /**
     * Rejects null, empty or whitespace-led strings before paying for a text measurement.
     */
    private boolean isDrawableEmoji(String emoji) {
        if (emoji == null) {
            return false;
        }

        if (emoji.length() == 0) {
            return false;
        }

        if (Character.isWhitespace(emoji.charAt(0))) {
            return false;
        }

        // Measured with a new Paint at its default text size, so the result doesn't depend on any
        // view's font settings.
        Paint paint = new Paint();
        // Text measuring this narrow is taken as not drawable by the font
        if (paint.measureText(emoji) <= 8.0) {
            return false;
        }
        return true;
    }

}
