/*
 * Holds one sticker usage row: sticker, category, use count and last use time.
 */
package com.zenrelio.keyboard.mostused;

public class MostUsedSticker {

    public int stickerId;

    public int categoryId;

    public int numUsed;

    public long lastUsedTimestamp;

}
