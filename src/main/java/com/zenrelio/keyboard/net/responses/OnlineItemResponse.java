package com.zenrelio.keyboard.net.responses;

/**
 * One sticker or GIF of an online search result, as the app's back end sends it.
 */
public class OnlineItemResponse {

    public int id;
    public String name;
    public String preview;
    public String low_quality_preview;
    public String gif;
}
