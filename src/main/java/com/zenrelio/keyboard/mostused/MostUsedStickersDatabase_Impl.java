/*
 * Provides the concrete Room database for the sticker usage table. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates the single MostUsedSticker
 * table, then passes it to the configured SQLite open helper factory. The invalidation tracker
 * watches that table, clearAllTables empties it, and stickerDao lazily creates one shared
 * MostUsedStickerDaoImpl bound to this database.
 */
package com.zenrelio.keyboard.mostused;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class MostUsedStickersDatabase_Impl extends MostUsedStickersDatabase {
  /**
   * The field is volatile so that the unsynchronized first read in stickerDao sees a fully built
   * DAO once another thread has set it.
   */
  private volatile MostUsedStickerDao _mostUsedStickerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The delegate's argument is the schema version. RoomOpenHelper compares the first hash string
    // passed after the delegate with the one createAllTables stores in room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions must match both the MostUsedSticker fields and the TableInfo
        // built in validateMigration, or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MostUsedSticker` (`stickerId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `numUsed` INTEGER NOT NULL, `lastUsedTimestamp` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bfab8c1f131b9aa702802a988496b745\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `MostUsedSticker`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the opened database, then sets up invalidation tracking, then runs the
        // registered callbacks, in that order.
        mDatabase = _db;
        MostUsedStickersDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected table: four non-null INTEGER columns, with stickerId at
        // primary-key position 1 and the others at 0, and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsMostUsedSticker = new HashMap<String, TableInfo.Column>(4);
        _columnsMostUsedSticker.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1));
        _columnsMostUsedSticker.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0));
        _columnsMostUsedSticker.put("numUsed", new TableInfo.Column("numUsed", "INTEGER", true, 0));
        _columnsMostUsedSticker.put("lastUsedTimestamp", new TableInfo.Column("lastUsedTimestamp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMostUsedSticker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMostUsedSticker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMostUsedSticker = new TableInfo("MostUsedSticker", _columnsMostUsedSticker, _foreignKeysMostUsedSticker, _indicesMostUsedSticker);
        final TableInfo _existingMostUsedSticker = TableInfo.read(_db, "MostUsedSticker");
        // Any difference between the expected and actual schema stops the open, and the message
        // shows both descriptions.
        if (!_infoMostUsedSticker.equals(_existingMostUsedSticker)) {
          throw new IllegalStateException("Migration didn't properly handle MostUsedSticker(com.zenrelio.keyboard.mostused.MostUsedSticker).\n"
                  + " Expected:\n" + _infoMostUsedSticker + "\n"
                  + " Found:\n" + _existingMostUsedSticker);
        }
      }
    }, "bfab8c1f131b9aa702802a988496b745", "c23ea6e8855b65ce91e96a1bf75099c2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "MostUsedSticker");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MostUsedSticker`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint runs. VACUUM runs only when no enclosing
      // transaction is still open, because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }



  @Override
  public MostUsedStickerDao stickerDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each creating one.
    if (_mostUsedStickerDao != null) {
      return _mostUsedStickerDao;
    } else {
      synchronized(this) {
        if(_mostUsedStickerDao == null) {
          _mostUsedStickerDao = new MostUsedStickerDaoImpl(this);
        }
        return _mostUsedStickerDao;
      }
    }
  }
}
