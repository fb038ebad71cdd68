/*
 * Expandable binary dictionary for typing history. It starts with no seeded contents, reports no
 * word as valid, marks its file header with forgetting-curve and historical-info flags, and
 * flushes asynchronously before closing. addWord records each accepted word through
 * updateEntriesForWord with a count of one and the caller's timestamp.
 */
package com.android.inputmethod.latin.userhistory2;

import android.content.Context;

import com.android.inputmethod.latin.ExpandableBinaryDictionary;
import com.android.inputmethod.latin.NgramContext;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public class UserHistoryDictionary extends ExpandableBinaryDictionary {
    UserHistoryDictionary(Context context, Locale locale, String dictName) {
        // The name comes from getDictName with a fixed prefix, the locale and no file; the
        // dictName argument does not take part in it.
        super(context, getUserHistoryDictName("zenrelio", locale, null, dictName), locale, "history", null);
        // Contents are reloaded only when the dictionary file path is longer than one character.
        if (this.dictFile != null && this.dictFile.toString().length() > 1) {
            reloadDictionary();
        }
    }

    static String getUserHistoryDictName(String name, Locale locale, File dictFile, String dicName) {
        return  getDictName(name, locale, dictFile);
    }

    public static UserHistoryDictionary getDictionary(Context context, Locale locale, File dictFile, String dictNamePrefix, String account) {
        // Only context, locale and account reach the provider; dictFile and dictNamePrefix do not
        // affect the result.
        return UserHistoryDictionaryProvider.get(context, locale, account);
    }

    @Override
    public void close() {
        asyncFlush();
        super.close();
    }

    @Override
    protected void loadInitialContents() {
    }

    @Override
    public boolean isValidWord(String word) {
        return false;
    }

    @Override
    protected Map<String, String> getHeaderAttributeMap() {
        Map<String, String> attributeMap = super.getHeaderAttributeMap();
        attributeMap.put("USES_FORGETTING_CURVE", "1");
        attributeMap.put("HAS_HISTORICAL_INFO", "1");
        return attributeMap;
    }

    public static void addWord(ExpandableBinaryDictionary binaryDict, NgramContext context, String word, boolean wasAutoCapitalized, int timeStampInSeconds) {
        // Overly long words are not recorded.
        if (word.length() > 48) {
            // The limit is strict: a 48-character word is still recorded, while 49 or more
            // characters return here.
            return;
        }
        binaryDict.updateEntriesForWord(context, word, wasAutoCapitalized, 1, timeStampInSeconds);
    }
}
