/*
 * Stands in for the LatinIME engine that this code extends: the shared preferences file of its dictionary pack,
 * where the app also keeps a few flags (dark mode, visited features, installed stickers, a failed Parse sign-up).
 */
package com.android.inputmethod.dictionarypack;

import android.content.Context;
import android.content.SharedPreferences;

public final class CommonPreferences {

    private static final String PREFERENCES_NAME = "LatinImeDictPrefs";

    private CommonPreferences() {
    }

    public static SharedPreferences getCommonPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
