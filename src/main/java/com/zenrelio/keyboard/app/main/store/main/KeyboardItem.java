/*
 * Holds a store keyboard item's slug, name and store id in final fields and writes them out as a
 * JSON object keyed slug, name and itemId.
 */
package com.zenrelio.keyboard.app.main.store.main;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store keyboard (theme) item last applied: slug, name and store id.
 */
public class KeyboardItem {

    public final String slug;
    public final String name;
    public final int itemId;

    public KeyboardItem(String slug, String name, int itemId) {
        this.slug = slug;
        this.name = name;
        this.itemId = itemId;
    }

    /**
     * A null slug or name leaves that key out of the object, as Android's JSONObject.put drops
     * null values; on a JSONException the stack trace is printed and the object filled so far is
     * returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("slug", slug);
            json.put("name", name);
            json.put("itemId", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
