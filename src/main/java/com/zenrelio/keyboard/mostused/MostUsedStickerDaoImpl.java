/*
 * Implements the sticker usage DAO on Room with plain SQL. Inserts go through an entity insertion
 * adapter, usage updates through one shared prepared statement, and reads through a pooled query
 * whose cursor rows are mapped by readRow. Each write runs in its own transaction, which rolls
 * back if the statement throws.
 */
package com.zenrelio.keyboard.mostused;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class MostUsedStickerDaoImpl implements MostUsedStickerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MostUsedSticker> __insertionAdapterOfMostUsedSticker;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUsage;

  public MostUsedStickerDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMostUsedSticker = new EntityInsertionAdapter<MostUsedSticker>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a stickerId that already exists overwrites that whole row,
        // because stickerId is the primary key.
        return "INSERT OR REPLACE INTO `MostUsedSticker`(`stickerId`,`categoryId`,`numUsed`,`lastUsedTimestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MostUsedSticker value) {
        // Bind positions follow the column order in the INSERT above, and the int fields are
        // widened to long.
        stmt.bindLong(1, value.stickerId);
        stmt.bindLong(2, value.categoryId);
        stmt.bindLong(3, value.numUsed);
        stmt.bindLong(4, value.lastUsedTimestamp);
      }
    };
    this.__preparedStmtOfUpdateUsage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The use is counted in SQL, so no read is needed first: a row with numUsed 3 becomes 4
        // and takes the new timestamp. The lowercase table name still matches MostUsedSticker
        // because SQLite compares table names without regard to case.
        final String _query = "UPDATE mostusedsticker SET lastUsedTimestamp = ?, numUsed = numUsed + 1 WHERE stickerId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(MostUsedSticker sticker) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMostUsedSticker.insert(sticker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateUsage(int stickerId, long timestamp) {
    // The shared statement is acquired before the transaction and released only after it ends, so
    // the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, timestamp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, stickerId);
      // Returns the number of rows changed: 0 when no row has this stickerId, and at most 1
      // otherwise because stickerId is the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUsage.release(_stmt);
    }
  }

  @Override
  public List<MostUsedSticker> getAll() {
    // Rows come back with the most recent use first, not ordered by numUsed.
    final String _sql = "SELECT * FROM mostusedsticker ORDER BY lastUsedTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<MostUsedSticker> _result = new ArrayList<MostUsedSticker>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MostUsedSticker _item;
        _item = readRow(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * getColumnIndex returns -1 for a column the query lacks, and that field then keeps its default
   * of 0.
   */
  private MostUsedSticker readRow(Cursor _cursor) {
    final int _cursorIndexOfStickerId = _cursor.getColumnIndex("stickerId");
    final int _cursorIndexOfCategoryId = _cursor.getColumnIndex("categoryId");
    final int _cursorIndexOfNumUsed = _cursor.getColumnIndex("numUsed");
    final int _cursorIndexOfLastUsedTimestamp = _cursor.getColumnIndex("lastUsedTimestamp");
    final MostUsedSticker _item = new MostUsedSticker();
    if (_cursorIndexOfStickerId != -1) {
      _item.stickerId = _cursor.getInt(_cursorIndexOfStickerId);
    }
    if (_cursorIndexOfCategoryId != -1) {
      _item.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
    }
    if (_cursorIndexOfNumUsed != -1) {
      _item.numUsed = _cursor.getInt(_cursorIndexOfNumUsed);
    }
    if (_cursorIndexOfLastUsedTimestamp != -1) {
      _item.lastUsedTimestamp = _cursor.getLong(_cursorIndexOfLastUsedTimestamp);
    }
    return _item;
  }
}
