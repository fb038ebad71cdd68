/*
 * Stand-in for the Firebase client's start-up provider: Android creates it before the application, and it hands
 * the application's context to the Firebase stand-ins, as the real provider does for the real clients.
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseRemoteConfig.initialize(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
