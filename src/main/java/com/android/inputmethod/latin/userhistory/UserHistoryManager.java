/*
 * Records the words the user produces in a Room database and offers past words back as
 * suggestions. addWord raises a word's count and inserts a new row only when the update changed
 * nothing. getSuggestions returns only words whose count has reached 3. It matches by prefix first
 * and falls back to a subsequence match when the prefix gives none.
 */
package com.android.inputmethod.latin.userhistory;

import android.content.Context;

import androidx.room.Room;

import com.android.inputmethod.latin.Dictionary;
import com.android.inputmethod.latin.SuggestedWords;

import java.util.ArrayList;
import java.util.List;

public class UserHistoryManager {
    private static UserHistoryManager instance;
    private static final Dictionary phonyDictionary = new Dictionary.PhonyDictionary("");
    private UserHistoryDatabase database;

    public static UserHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserHistoryManager();
            // The database is opened once, on the first call, and accepts queries on the calling
            // thread, including the UI thread.
            instance.database = Room.databaseBuilder(context, UserHistoryDatabase.class, "userHistory.sqlite").allowMainThreadQueries().build();
        }
        return instance;
    }

    private UserHistoryManager() {}

    public void addWord(String word) {
        addWord(word, false);
    }

    public void addWord(String word, boolean typed) {
        if (word.length() >= 3) {
            // Explicitly typed words count 3, other words 1
            int i = 1;
            if (typed) {
                i = 3;
            }
            // For example, an untyped word seen three times goes 1, 2, 3 and becomes eligible for
            // suggestions, while a typed word is eligible after its first use.
            if (this.database.getUserHistoryDao().updateTyped(word, i) == 0) {
                Word newWord = new Word();
                newWord.word = word;
                newWord.typed = i;
                this.database.getUserHistoryDao().insertWord(newWord);
            }
        }
    }

    public List<SuggestedWords.SuggestedWordInfo> getSuggestions(String word, int baseScore) {
        ArrayList<SuggestedWords.SuggestedWordInfo> suggestions = new ArrayList<>();
        // Empty and one-character input returns an empty list without running a query.
        if (word.length() < 2) {
            return suggestions;
        }
        List<Word> words = this.database.getUserHistoryDao().findWordsLike(word + '%');
        // Scores fall with list position: with baseScore 100 and four rows, positions 0 to 3 get
        // 104 down to 101, and rows skipped for a count below 3 still use up their position.
        int maxScore = baseScore + words.size();
        for (int i = 0; i < words.size(); i++) {
            Word word2 = words.get(i);
            if (word2.typed >= 3) {
                suggestions.add(new SuggestedWords.SuggestedWordInfo(word2.word, "", maxScore - i, 268435457, phonyDictionary, -1, Integer.MIN_VALUE));
            }
        }
        if (suggestions.size() == 0) {
            // Fall back to a subsequence match: "abc" becomes "a%b%c%"
            StringBuilder stringBuilder = new StringBuilder(word);
            int length = word.length();
            for (int i = 0; i < length; i++) {
                // Each earlier insertion shifts the text right by one, so position i*2+1 lands
                // just after the i-th original character.
                stringBuilder.insert((i * 2) + 1, '%');
            }
            word = stringBuilder.toString();
            words = this.database.getUserHistoryDao().findWordsLike(word);
            maxScore = baseScore + words.size();
            for (int i = 0; i < words.size(); i++) {
                Word word3 = words.get(i);
                if (word3.typed >= 3) {
                    suggestions.add(new SuggestedWords.SuggestedWordInfo(word3.word, "", maxScore - i, 268435457, phonyDictionary, -1, Integer.MIN_VALUE));
                }
            }
        }
        return suggestions;
    }
}
