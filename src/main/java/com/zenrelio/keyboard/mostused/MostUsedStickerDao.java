/*
 * Defines the insert, usage increment and full listing for sticker usage rows.
 */
package com.zenrelio.keyboard.mostused;

import java.util.List;

public interface MostUsedStickerDao {

    void insert(MostUsedSticker sticker);

    int updateUsage(int stickerId, long timestamp);

    List<MostUsedSticker> getAll();
}
