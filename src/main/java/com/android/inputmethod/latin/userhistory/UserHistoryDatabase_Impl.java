/*
 * Sets up the SQLite store for user history at schema version 1. It creates the Word table, checks
 * that table's layout on migration, and forwards create and open events to registered callbacks.
 * It also hands out one shared data-access object. On each open, the live database is recorded
 * before the invalidation tracker for the Word table is initialised.
 */
package com.android.inputmethod.latin.userhistory;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class UserHistoryDatabase_Impl extends UserHistoryDatabase {
    /**
     * volatile lets the double-checked lazy creation below publish a fully built object to other
     * threads.
     */
    private volatile UserHistoryDao _userHistoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase db) {
                        // word is the primary key, so each word has at most one row, and neither
                        // column accepts NULL.
                        db.execSQL("CREATE TABLE IF NOT EXISTS `Word` (`word` TEXT NOT NULL, `typed` INTEGER NOT NULL, PRIMARY KEY(`word`))");
                        // The master table stores the same identity string that is also passed to
                        // RoomOpenHelper below.
                        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6aba7023ba0463e4c0ee1ca15f3e4fff\")");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase db) {
                        db.execSQL("DROP TABLE IF EXISTS `Word`");
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase db) {
                        // The callback list may be null, in which case there is nothing to notify.
                        if (UserHistoryDatabase_Impl.this.mCallbacks != null) {
                            int k = UserHistoryDatabase_Impl.this.mCallbacks.size();
                            for (int i = 0; i < k; i++) {
                                UserHistoryDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        UserHistoryDatabase_Impl.this.mDatabase = db;
                        // mDatabase is set first so that the tracker initialised here works
                        // against the database just opened.
                        UserHistoryDatabase_Impl.this.internalInitInvalidationTracker(db);
                        if (UserHistoryDatabase_Impl.this.mCallbacks != null) {
                            int k = UserHistoryDatabase_Impl.this.mCallbacks.size();
                            for (int i = 0; i < k; i++) {
                                UserHistoryDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                            }
                        }
                    }

                    @Override
                    protected void validateMigration(SupportSQLiteDatabase db) {
                        HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(2);
                        // Column arguments are name, type, not-null flag and primary-key position,
                        // so word is key column 1 and typed is not part of the key.
                        columns.put("word", new TableInfo.Column("word", "TEXT", true, 1));
                        columns.put("typed", new TableInfo.Column("typed", "INTEGER", true, 0));
                        TableInfo expected = new TableInfo("Word", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                        TableInfo existing = TableInfo.read(db, "Word");
                        // Any difference from this expected layout aborts the open, and the
                        // message shows both layouts.
                        if (!expected.equals(existing)) {
                            throw new IllegalStateException("Migration didn't properly handle Word(com.android.inputmethod.latin.userhistory.Word).\n Expected:\n" + expected + "\n Found:\n" + existing);
                        }
                    }
                }, "6aba7023ba0463e4c0ee1ca15f3e4fff", "21f6b6f57137b6e7dea9529e246d9cab")).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "Word");
    }

    @Override
    public void clearAllTables() {
        // The delete, checkpoint and VACUUM below are refused on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `Word`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the deletion into the main
            // file; VACUUM then reclaims space, but only outside an enclosing transaction, since
            // SQLite cannot vacuum inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserHistoryDao getUserHistoryDao() {
        // This path skips locking once the object exists; the check is repeated under the lock so
        // that two racing threads still create only one object.
        if (this._userHistoryDao != null) {
            return this._userHistoryDao;
        }
        synchronized (this) {
            if (this._userHistoryDao == null) {
                this._userHistoryDao = new UserHistoryDaoImpl(this);
            }
            return this._userHistoryDao;
        }
    }
}
