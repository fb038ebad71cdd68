/*
 * Holds one search result item, filled by Gson from the JSON keys title, link, displayLink and
 * snippet into matching public fields.
 */
package com.zenrelio.keyboard.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResult {

    /**
     * Gson leaves a field null when its JSON key is absent.
     */
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("link")
    @Expose
    public String link;
    @SerializedName("displayLink")
    @Expose
    public String displayLink;
    @SerializedName("snippet")
    @Expose
    public String snippet;

}
