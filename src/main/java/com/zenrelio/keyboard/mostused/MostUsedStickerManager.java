/*
 * Records sticker uses in a Room database and lists them, through one lazily created process-wide
 * instance.
 */
package com.zenrelio.keyboard.mostused;

import android.content.Context;

import androidx.room.Room;

import java.util.List;

public class MostUsedStickerManager {

    private MostUsedStickersDatabase database;

    private static MostUsedStickerManager instance;

    /**
     * The context is used only on the first call, to build mostUsedStickers.sqlite with
     * main-thread queries allowed, and later calls return the same instance.
     */
    public static MostUsedStickerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MostUsedStickerManager();
            instance.database = Room.databaseBuilder(context,
                    MostUsedStickersDatabase.class, "mostUsedStickers.sqlite").allowMainThreadQueries().build();
        }
        return instance;
    }

    private MostUsedStickerManager() {
    }

    /**
     * The increment runs first, and a row is inserted only if nothing changed. For example,
     * recordUsage(7, 3, 1000) on a new sticker inserts numUsed 1. A second call with 2000 makes
     * numUsed 2, and the categoryId from the first call is kept.
     */
    public void recordUsage(int stickerId, int categoryId, long timestamp) {
        int changed = database.stickerDao().updateUsage(stickerId, timestamp);
        if (changed == 0) {
            MostUsedSticker sticker = new MostUsedSticker();
            sticker.stickerId = stickerId;
            sticker.categoryId = categoryId;
            sticker.lastUsedTimestamp = timestamp;
            sticker.numUsed = 1;

            database.stickerDao().insert(sticker);
        }
    }

    public List<MostUsedSticker> getMostUsed() {
        return database.stickerDao().getAll();
    }
}
