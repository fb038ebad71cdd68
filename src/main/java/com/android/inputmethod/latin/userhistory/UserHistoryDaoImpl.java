/*
 * Runs the user-history SQL against the Word table: a LIKE lookup ordered by count, an
 * insert-or-replace of whole rows, and an in-place count increment. Each write runs in its own
 * transaction on the shared database. The prepared statements are borrowed before each call and
 * returned afterwards.
 */
package com.android.inputmethod.latin.userhistory;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class UserHistoryDaoImpl implements UserHistoryDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfWord;
    private final SharedSQLiteStatement __updateAdapterOfTyped;

    public UserHistoryDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Binds the word to placeholder 1 (NULL when absent) and the count to placeholder 2;
        // INSERT OR REPLACE overwrites any row with the same word, since word is the table's
        // primary key.
        this.__insertionAdapterOfWord = new EntityInsertionAdapter<Word>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Word value) {
                if (value.word == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.word);
                }
                statement.bindLong(2, value.typed);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Word`(`word`,`typed`) VALUES (?,?)";
            }
        };
        // One reusable statement that adds the bound delta to a row's count; it must be acquired
        // before use and released afterwards so later calls can reuse it.
        this.__updateAdapterOfTyped = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE word SET typed = typed + ? WHERE word = ?";
            }
        };
    }

    private Word __entityCursorConverter_comAndroidInputmethodLatinUserhistoryWord(Cursor cursor) {
        // getColumnIndex yields -1 for a column the cursor lacks, in which case that field keeps
        // its default, null or 0.
        int wordColumnIndex = cursor.getColumnIndex("word");
        int typedColumnIndex = cursor.getColumnIndex("typed");
        Word word = new Word();
        if (wordColumnIndex != -1) {
            word.word = cursor.getString(wordColumnIndex);
        }
        if (typedColumnIndex != -1) {
            word.typed = cursor.getInt(typedColumnIndex);
        }
        return word;
    }

    @Override
    public List<Word> findWordsLike(String word) {
        // Rows come back highest count first, which the caller turns into descending scores.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM word WHERE word LIKE ? ORDER BY typed DESC", 1);
        if (word == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, word);
        }
        Cursor cursor = this.__db.query(query);
        try {
            int count = cursor.getCount();
            List<Word> result = new ArrayList<>(count);
            while (cursor.moveToNext()) {
                Word item = __entityCursorConverter_comAndroidInputmethodLatinUserhistoryWord(cursor);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertWord(Word word) {
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfWord.insert(word);
            // Without this mark, endTransaction rolls the insert back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int updateTyped(String word, int typed) {
        SupportSQLiteStatement statement = this.__updateAdapterOfTyped.acquire();
        this.__db.beginTransaction();
        try {
            statement.bindLong(1, typed);
            if (word == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, word);
            }
            // Returns the number of rows changed: 0 when the word has no row yet, which tells the
            // caller to insert instead.
            int updated = statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return updated;
        } finally {
            this.__db.endTransaction();
            this.__updateAdapterOfTyped.release(statement);
        }
    }
}
