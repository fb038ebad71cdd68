package com.zenrelio.keyboard.mostused;

import android.database.Cursor;

import androidx.i.a.f;
import androidx.room.RoomDatabase;
import androidx.room.l;
import androidx.room.o;

import java.util.ArrayList;
import java.util.List;

public final class MostUsedStickerDaoImpl implements MostUsedStickerDao {
  private final RoomDatabase __db;

  private final androidx.room.c __insertionAdapterOfMostUsedSticker;

  private final o __preparedStmtOfUpdateUsage;

  public MostUsedStickerDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMostUsedSticker = new androidx.room.c<MostUsedSticker>(__db) {
      @Override
      public String a() {
        return "INSERT OR REPLACE INTO `MostUsedSticker`(`stickerId`,`categoryId`,`numUsed`,`lastUsedTimestamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void a(f stmt, MostUsedSticker value) {
        stmt.a(1, value.stickerId);
        stmt.a(2, value.categoryId);
        stmt.a(3, value.numUsed);
        stmt.a(4, value.lastUsedTimestamp);
      }
    };
    this.__preparedStmtOfUpdateUsage = new o(__db) {
      @Override
      public String a() {
        final String _query = "UPDATE mostusedsticker SET lastUsedTimestamp = ?, numUsed = numUsed + 1 WHERE stickerId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(MostUsedSticker sticker) {
    __db.g();
    try {
      __insertionAdapterOfMostUsedSticker.a(sticker);
      __db.j();
    } finally {
      __db.h();
    }
  }

  @Override
  public int updateUsage(int stickerId, long timestamp) {
    final f _stmt = __preparedStmtOfUpdateUsage.c();
    __db.g();
    try {
      int _argIndex = 1;
      _stmt.a(_argIndex, timestamp);
      _argIndex = 2;
      _stmt.a(_argIndex, stickerId);
      final int _result = _stmt.a();
      __db.j();
      return _result;
    } finally {
      __db.h();
      __preparedStmtOfUpdateUsage.a(_stmt);
    }
  }

  @Override
  public List<MostUsedSticker> getAll() {
    final String _sql = "SELECT * FROM mostusedsticker ORDER BY lastUsedTimestamp DESC";
    final l _statement = l.a(_sql, 0);
    final Cursor _cursor = __db.a(_statement);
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
      _statement.a();
    }
  }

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
