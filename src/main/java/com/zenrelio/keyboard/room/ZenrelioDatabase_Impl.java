/*
 * Concrete database for schema version 3 with one table, CustomSlotModel. createOpenHelper creates
 * the tables, runs user callbacks, starts invalidation tracking on open, and checks after a
 * migration that the real schema matches the expected one. The invalidation tracker watches
 * CustomSlotModel, which is what refreshes the DAO's LiveData after writes. clearAllTables empties
 * the table and compacts the file, and customSlotDao lazily builds one shared DAO.
 */
package com.zenrelio.keyboard.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class ZenrelioDatabase_Impl extends ZenrelioDatabase {
  /**
   * volatile so a DAO published by one thread is seen fully built by others in customSlotDao.
   */
  private volatile com.zenrelio.keyboard.room.CustomSlotDao _customSlotDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // Schema version 3. The two hash strings let Room detect a schema that differs from the one
    // this code expects.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags must match validateMigration's expectations and the
        // DAO's bind order. The two TEXT columns are the only nullable ones.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomSlotModel` (`id` INTEGER NOT NULL, `indexBackground` INTEGER NOT NULL, `hasImage` INTEGER NOT NULL, `indexImageFilterColor` INTEGER NOT NULL, `indexKeyColor` INTEGER NOT NULL, `indexKeyLabelColor` INTEGER NOT NULL, `indexKeyShape` INTEGER NOT NULL, `transparency` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `thumbnailUri` TEXT, `name` TEXT, PRIMARY KEY(`id`))");
        // Room's bookkeeping table, storing the identity hash under fixed row id 42, used on later
        // opens to detect schema changes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"14d138f000292b930bfa6a7fb9442a8b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration; dropping here clears every saved slot.
        _db.execSQL("DROP TABLE IF EXISTS `CustomSlotModel`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts, because the tracker works
        // through this open database.
        mDatabase = _db;
        ZenrelioDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsCustomSlotModel = new HashMap<String, TableInfo.Column>(12);
        // The last argument is the primary-key position: 1 for id, 0 for the columns that are not
        // part of the key.
        _columnsCustomSlotModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCustomSlotModel.put("indexBackground", new TableInfo.Column("indexBackground", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("hasImage", new TableInfo.Column("hasImage", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("indexImageFilterColor", new TableInfo.Column("indexImageFilterColor", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("indexKeyColor", new TableInfo.Column("indexKeyColor", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("indexKeyLabelColor", new TableInfo.Column("indexKeyLabelColor", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("indexKeyShape", new TableInfo.Column("indexKeyShape", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("transparency", new TableInfo.Column("transparency", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0));
        _columnsCustomSlotModel.put("thumbnailUri", new TableInfo.Column("thumbnailUri", "TEXT", false, 0));
        _columnsCustomSlotModel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomSlotModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomSlotModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomSlotModel = new TableInfo("CustomSlotModel", _columnsCustomSlotModel, _foreignKeysCustomSlotModel, _indicesCustomSlotModel);
        final TableInfo _existingCustomSlotModel = TableInfo.read(_db, "CustomSlotModel");
        // Any difference in columns, types, nullability, keys or indices between expected and
        // actual throws, and opening the database fails.
        if (!_infoCustomSlotModel.equals(_existingCustomSlotModel)) {
          throw new IllegalStateException("Migration didn't properly handle CustomSlotModel(com.zenrelio.keyboard.room.CustomSlotModel).\n"
                  + " Expected:\n" + _infoCustomSlotModel + "\n"
                  + " Found:\n" + _existingCustomSlotModel);
        }
      }
    }, "14d138f000292b930bfa6a7fb9442a8b", "d2b0b60ae01d1aa6bc4f565210780300");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only this table is watched; its changes trigger the DAO observers' onInvalidated.
    return new InvalidationTracker(this, "CustomSlotModel");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CustomSlotModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Forces write-ahead log contents into the main file before VACUUM reclaims space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still has an
      // outer transaction open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CustomSlotDao customSlotDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // locked check ensures only one DAO is ever created.
    if (_customSlotDao != null) {
      return _customSlotDao;
    } else {
      synchronized(this) {
        if(_customSlotDao == null) {
          _customSlotDao = new CustomSlotDaoImpl(this);
        }
        return _customSlotDao;
      }
    }
  }
}
