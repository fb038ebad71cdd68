/*
 * Room-based implementation of CustomSlotDao over the CustomSlotModel table. Writes go through
 * prepared-statement adapters, with each insert or delete wrapped in its own transaction.
 * getAllCustomSlots returns LiveData that runs the select on the database's query executor and
 * registers with the invalidation tracker, so every committed write to the table triggers a fresh
 * query. cursorToSlot maps each row back into a model by column name.
 */
package com.zenrelio.keyboard.room;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class CustomSlotDaoImpl implements CustomSlotDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<CustomSlotModel> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<CustomSlotModel> deletionAdapter;

  /**
   * Both adapters are built once per DAO and reuse their compiled statements for every call.
   */
  public CustomSlotDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CustomSlotModel>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes inserting an existing id overwrite that row, so insert also
        // serves as update.
        return "INSERT OR REPLACE INTO `CustomSlotModel`(`id`,`indexBackground`,`hasImage`,`indexImageFilterColor`,`indexKeyColor`,`indexKeyLabelColor`,`indexKeyShape`,`transparency`,`isDeleted`,`isDefault`,`thumbnailUri`,`name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomSlotModel value) {
        // Bind positions 1 to 12 must follow the column order in the query above; reordering
        // either breaks every saved field.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.getIndexBackground());
        // Booleans are stored as 1 or 0 because SQLite has no boolean type; cursorToSlot reads any
        // non-zero value back as true.
        stmt.bindLong(3, value.isHasImage() ? 1 : 0);
        stmt.bindLong(4, value.getIndexImageFilterColor());
        stmt.bindLong(5, value.getIndexKeyColor());
        stmt.bindLong(6, value.getIndexKeyLabelColor());
        stmt.bindLong(7, value.getIndexKeyShape());
        stmt.bindLong(8, value.getTransparency());
        stmt.bindLong(9, value.isDeleted() ? 1 : 0);
        stmt.bindLong(10, value.isDefault() ? 1 : 0);
        // The two text columns are nullable, so a null string binds SQL NULL instead of failing in
        // bindString.
        if (value.getThumbnailUri() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getThumbnailUri());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<CustomSlotModel>(database) {
      @Override
      public String createQuery() {
        // Only the id is matched, so the other fields of the passed model do not matter for
        // deletion.
        return "DELETE FROM `CustomSlotModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomSlotModel value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insert(CustomSlotModel slot) {
    // setTransactionSuccessful is reached only if the insert does not throw; otherwise
    // endTransaction rolls back. Either way the finally block closes the transaction.
    database.beginTransaction();
    try {
      insertionAdapter.insert(slot);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(CustomSlotModel slot) {
    database.beginTransaction();
    try {
      deletionAdapter.handle(slot);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<CustomSlotModel>> getAllCustomSlots() {
    // The statement has no arguments (count 0) and is kept for the LiveData's whole life.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from CustomSlotModel", 0);
    // The work in compute runs on the query executor, not the main thread, and the result is
    // posted to observers.
    return new ComputableLiveData<List<CustomSlotModel>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CustomSlotModel> compute() {
        // The observer is attached lazily on the first compute and only once. It is held weakly,
        // so the tracker does not keep this LiveData alive on its own.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("CustomSlotModel") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the data stale, which makes the next run of compute query the table again.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // The list is sized from the row count; an empty table returns an empty list, not null.
          final List<CustomSlotModel> _result = new ArrayList<CustomSlotModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CustomSlotModel _item;
            _item = cursorToSlot(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Looks each column up by name, so a result set with a different column order still maps
   * correctly.
   */
  private CustomSlotModel cursorToSlot(Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfIndexBackground = cursor.getColumnIndex("indexBackground");
    final int _cursorIndexOfHasImage = cursor.getColumnIndex("hasImage");
    final int _cursorIndexOfIndexImageFilterColor = cursor.getColumnIndex("indexImageFilterColor");
    final int _cursorIndexOfIndexKeyColor = cursor.getColumnIndex("indexKeyColor");
    final int _cursorIndexOfIndexKeyLabelColor = cursor.getColumnIndex("indexKeyLabelColor");
    final int _cursorIndexOfIndexKeyShape = cursor.getColumnIndex("indexKeyShape");
    final int _cursorIndexOfTransparency = cursor.getColumnIndex("transparency");
    final int _cursorIndexOfIsDeleted = cursor.getColumnIndex("isDeleted");
    final int _cursorIndexOfIsDefault = cursor.getColumnIndex("isDefault");
    final int _cursorIndexOfThumbnailUri = cursor.getColumnIndex("thumbnailUri");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final CustomSlotModel _item;
    _item = new CustomSlotModel();
    // getColumnIndex returns -1 for a column absent from the result, and the field then keeps the
    // no-arg constructor's default (0, false or null).
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = cursor.getInt(_cursorIndexOfId);
      _item.id = _tmpId;
    }
    if (_cursorIndexOfIndexBackground != -1) {
      final int _tmpIndexBackground;
      _tmpIndexBackground = cursor.getInt(_cursorIndexOfIndexBackground);
      _item.setIndexBackground(_tmpIndexBackground);
    }
    // For example, a stored hasImage of 1 becomes true and 0 becomes false.
    if (_cursorIndexOfHasImage != -1) {
      final boolean _tmpHasImage;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfHasImage);
      _tmpHasImage = _tmp != 0;
      _item.setHasImage(_tmpHasImage);
    }
    if (_cursorIndexOfIndexImageFilterColor != -1) {
      final int _tmpIndexImageFilterColor;
      _tmpIndexImageFilterColor = cursor.getInt(_cursorIndexOfIndexImageFilterColor);
      _item.setIndexImageFilterColor(_tmpIndexImageFilterColor);
    }
    if (_cursorIndexOfIndexKeyColor != -1) {
      final int _tmpIndexKeyColor;
      _tmpIndexKeyColor = cursor.getInt(_cursorIndexOfIndexKeyColor);
      _item.setIndexKeyColor(_tmpIndexKeyColor);
    }
    if (_cursorIndexOfIndexKeyLabelColor != -1) {
      final int _tmpIndexKeyLabelColor;
      _tmpIndexKeyLabelColor = cursor.getInt(_cursorIndexOfIndexKeyLabelColor);
      _item.setIndexKeyLabelColor(_tmpIndexKeyLabelColor);
    }
    if (_cursorIndexOfIndexKeyShape != -1) {
      final int _tmpIndexKeyShape;
      _tmpIndexKeyShape = cursor.getInt(_cursorIndexOfIndexKeyShape);
      _item.setIndexKeyShape(_tmpIndexKeyShape);
    }
    if (_cursorIndexOfTransparency != -1) {
      final int _tmpTransparency;
      _tmpTransparency = cursor.getInt(_cursorIndexOfTransparency);
      _item.setTransparency(_tmpTransparency);
    }
    if (_cursorIndexOfIsDeleted != -1) {
      final boolean _tmpIsDeleted;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsDeleted);
      _tmpIsDeleted = _tmp_1 != 0;
      _item.setDeleted(_tmpIsDeleted);
    }
    if (_cursorIndexOfIsDefault != -1) {
      final boolean _tmpIsDefault;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfIsDefault);
      _tmpIsDefault = _tmp_2 != 0;
      _item.setDefault(_tmpIsDefault);
    }
    // getString yields null for SQL NULL, matching the nullable binding in the insertion adapter.
    if (_cursorIndexOfThumbnailUri != -1) {
      final String _tmpThumbnailUri;
      _tmpThumbnailUri = cursor.getString(_cursorIndexOfThumbnailUri);
      _item.setThumbnailUri(_tmpThumbnailUri);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(_cursorIndexOfName);
      _item.setName(_tmpName);
    }
    return _item;
  }
}
