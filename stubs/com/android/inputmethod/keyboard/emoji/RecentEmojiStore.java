// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji typed last, newest first, kept in preferences. */
public class RecentEmojiStore {
    private static final int MAX = 32;
    private static final String PREFS = "recent_emojis";
    private static final String KEY = "emojis";
    private static final String SEPARATOR = "\t";
    private static RecentEmojiStore instance;
    private final SharedPreferences prefs;
    private final List<String> emojis = new ArrayList<>();

    private RecentEmojiStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            emojis.addAll(Arrays.asList(saved.split(SEPARATOR)));
        }
    }

    public static synchronized RecentEmojiStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecentEmojiStore(context);
        }
        return instance;
    }

    public int getCount() {
        return emojis.size();
    }

    public List<String> getEmojis() {
        return new ArrayList<>(emojis);
    }

    /** Puts an emoji first. */
    public void addEmoji(String emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return;
        }
        emojis.remove(emoji);
        emojis.add(0, emoji);
        while (emojis.size() > MAX) {
            emojis.remove(emojis.size() - 1);
        }
        prefs.edit().putString(KEY, TextUtils.join(SEPARATOR, emojis)).apply();
    }
}
