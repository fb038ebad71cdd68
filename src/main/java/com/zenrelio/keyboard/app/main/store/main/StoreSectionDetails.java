/*
 * Store section with extra display data: subtitle, link, count, footer and author, all left unset
 * by the constructor.
 */
package com.zenrelio.keyboard.app.main.store.main;

import java.util.List;

public class StoreSectionDetails extends StoreSection {
    public String subtitle;
    public String link;
    public int count;
    public String footer;
    public String author;

    public StoreSectionDetails(final List<StoreItem> items, final String title) {
        super(items, title);
    }
}
