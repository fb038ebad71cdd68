/*
 * Room database holding custom keyboard slots, reached through a lazily created process-wide
 * instance. getInstance builds it once on the application context and then returns the same
 * object; customSlotDao hands out the DAO from the concrete subclass.
 */
package com.zenrelio.keyboard.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class ZenrelioDatabase extends RoomDatabase {

    private static ZenrelioDatabase instance;

    /**
     * The application context is used so the singleton does not keep an Activity passed by the
     * caller alive.
     */
    public static ZenrelioDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room
                    .databaseBuilder(context.getApplicationContext(), ZenrelioDatabase.class, "zenrelio_db")
                    .fallbackToDestructiveMigration()
                    .build();
        }

        return instance;
    }

    public abstract com.zenrelio.keyboard.room.CustomSlotDao customSlotDao();
}
