/*
 * Kinds of store content, each constructed with a fixed integer code from 0 to 6.
 */
package com.zenrelio.keyboard.app.main.store.main;

public enum StoreType {
    THEME(0),
    STICKER(1),
    GIFS(2),
    PERSONALIZE(3),
    THEME_INSTALLED(4),
    THEME_ZENRELIO(5),
    THEME_CUSTOM(6);

    private int value;

    StoreType(int value) {
        this.value = value;
    }
}
