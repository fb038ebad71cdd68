/*
 * Store entry grouping a list of items under a title, which also serves as its inherited id.
 */
package com.zenrelio.keyboard.app.main.store.main;

import java.util.List;

public class StoreSection extends StoreEntry {
    public List<StoreItem> items;

    public String title;

    public StoreSection(final List<StoreItem> items, final String title) {
        this.items = items;
        this.title = title;
        this.id = title;
    }
}
