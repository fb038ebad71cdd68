/*
 * Caches user history dictionaries in a static map keyed by locale and account. Each one is
 * created on first request and the same instance is returned afterwards; synchronization makes
 * concurrent callers share one instance.
 */
package com.android.inputmethod.latin.userhistory2;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hands out one user history dictionary per locale and account, made on first use.
 */
public final class UserHistoryDictionaryProvider {
    private static final String DICT_NAME = "UserHistoryDictionary";
    private static final Map<String, UserHistoryDictionary> dictionaries = new HashMap<>();

    private UserHistoryDictionaryProvider() {
    }

    public static synchronized UserHistoryDictionary get(Context context, Locale locale, String account) {
        // For example, locale en_US with a null account gives the key "en_US:null".
        String key = locale + ":" + account;
        UserHistoryDictionary dictionary = dictionaries.get(key);
        if (dictionary == null) {
            dictionary = new UserHistoryDictionary(context, locale, DICT_NAME);
            dictionaries.put(key, dictionary);
        }
        return dictionary;
    }
}
