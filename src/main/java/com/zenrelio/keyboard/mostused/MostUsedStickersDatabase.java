/*
 * Room database that exposes the sticker usage DAO.
 */
package com.zenrelio.keyboard.mostused;

import androidx.room.RoomDatabase;

public abstract class MostUsedStickersDatabase extends RoomDatabase {

    public abstract MostUsedStickerDao stickerDao();
}
