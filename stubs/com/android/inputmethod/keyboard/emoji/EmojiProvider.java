// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji of each group (smileys, people, nature, food, activities, travel, objects, symbols, flags). */
public class EmojiProvider {
    /** Told when the emoji data changed. */
    public interface ProviderListener {
        void onDataChanged();
    }

    private static EmojiProvider instance;
    private final List<ProviderListener> listeners = new ArrayList<>();
    private static final String[][] GROUPS = {
        {"\ud83d\ude00", "\ud83d\ude03", "\ud83d\ude04", "\ud83d\ude01", "\ud83d\ude06", "\ud83d\ude05", "\ud83d\ude02", "\ud83d\ude42", "\ud83d\ude09", "\ud83d\ude0a", "\ud83d\ude0d", "\ud83d\ude18", "\ud83d\ude1c", "\ud83e\udd14", "\ud83d\ude10", "\ud83d\ude22", "\ud83d\ude2d", "\ud83d\ude21"},
        {"\ud83d\udc4d", "\ud83d\udc4e", "\ud83d\udc4c", "\u270c\ufe0f", "\ud83d\udc4b", "\ud83d\udc4f", "\ud83d\ude4f", "\ud83d\udcaa", "\ud83d\udc40", "\ud83d\udc76", "\ud83d\udc66", "\ud83d\udc67"},
        {"\ud83d\udc36", "\ud83d\udc31", "\ud83d\udc2d", "\ud83d\udc30", "\ud83e\udd8a", "\ud83d\udc3b", "\ud83c\udf38", "\ud83c\udf39", "\ud83c\udf33", "\ud83c\udf1e", "\ud83c\udf19", "\u2b50"},
        {"\ud83c\udf4e", "\ud83c\udf4c", "\ud83c\udf47", "\ud83c\udf53", "\ud83c\udf55", "\ud83c\udf54", "\ud83c\udf5f", "\ud83c\udf70", "\u2615", "\ud83c\udf7a"},
        {"\u26bd", "\ud83c\udfc0", "\ud83c\udfc8", "\ud83c\udfbe", "\ud83c\udfb2", "\ud83c\udfae", "\ud83c\udfb5", "\ud83c\udfa8"},
        {"\ud83d\ude97", "\ud83d\ude95", "\ud83d\ude8c", "\u2708\ufe0f", "\ud83d\ude80", "\ud83c\udfe0", "\ud83c\udf0d", "\u26f0\ufe0f"},
        {"\ud83d\udcf1", "\ud83d\udcbb", "\u231a", "\ud83d\udcf7", "\ud83d\udca1", "\ud83d\udcd6", "\u2709\ufe0f", "\ud83c\udf81"},
        {"\u2764\ufe0f", "\ud83d\udc94", "\u2728", "\ud83d\udd25", "\u2705", "\u274c", "\u2757", "\u2753", "\ud83d\udcaf"},
        {"\ud83c\udff3\ufe0f", "\ud83c\udff4", "\ud83c\udfc1", "\ud83d\udea9"},
    };

    public static synchronized EmojiProvider getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiProvider();
        }
        return instance;
    }

    public void addListener(ProviderListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The emoji of a group, or null for an unknown group. */
    public List<String> getGroupEmojis(int group) {
        if (group < 0 || group >= GROUPS.length) {
            return null;
        }
        return new ArrayList<>(Arrays.asList(GROUPS[group]));
    }

    public int getGroupCount() {
        return GROUPS.length;
    }
}
