/*
 * Stands in for the LatinIME engine that this code extends: adds a word to the system's user dictionary.
 */
package com.android.inputmethod.compat;

import android.content.Context;
import android.provider.UserDictionary;

import java.util.Locale;

public final class UserDictionaryCompatUtils {

    private UserDictionaryCompatUtils() {
    }

    public static void addWord(Context context, String word, int freq, String shortcut, Locale locale) {
        UserDictionary.Words.addWord(context, word, freq, shortcut, locale);
    }
}
