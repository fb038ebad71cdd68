/*
 * Room database that hands out the user-history data-access object.
 */
package com.android.inputmethod.latin.userhistory;

import androidx.room.RoomDatabase;

public abstract class UserHistoryDatabase extends RoomDatabase {
    public abstract UserHistoryDao getUserHistoryDao();
}
