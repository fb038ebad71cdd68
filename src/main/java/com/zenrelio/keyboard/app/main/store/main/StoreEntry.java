package com.zenrelio.keyboard.app.main.store.main;

/**
 * Common base of the store catalogue entries: the identifier the lists diff on.
 */
public class StoreEntry {
    public String id;
}
