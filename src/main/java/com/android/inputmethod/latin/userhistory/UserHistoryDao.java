/*
 * Declares the user-history queries: pattern lookup, single-row insert, and count increment.
 */
package com.android.inputmethod.latin.userhistory;

import java.util.List;

public interface UserHistoryDao {
    List<Word> findWordsLike(String pattern);

    void insertWord(Word word);

    int updateTyped(String word, int typed);
}
