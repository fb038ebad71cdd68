/*
 * Backs the user dictionary with one words table in an SQLite database held in memory, so its rows
 * last only as long as this provider instance. Query, insert, delete and update all ignore the Uri
 * and pass their selection, arguments and values straight to that table. onCreate must run before
 * them, because it creates the database they use.
 */
package com.zenrelio.keyboard.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Android's system user dictionary (authority "user_dictionary"), which the JVM host lacks: its words table in an
 * in-memory database. Tests install it with Robolectric.setupContentProvider(UserDictionaryProvider.class, "user_dictionary").
 */
public class UserDictionaryProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null cursor factory gives the default cursors; nothing is written to a file.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT, frequency INTEGER, locale TEXT,"
                + " appid INTEGER, shortcut TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("words", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns the new row id, or -1 when the insert fails, and that value is appended
        // to the Uri either way.
        return ContentUris.withAppendedId(uri, db.insert("words", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("words", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("words", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
