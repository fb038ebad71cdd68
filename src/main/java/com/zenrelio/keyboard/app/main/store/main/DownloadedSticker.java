package com.zenrelio.keyboard.app.main.store.main;

import java.io.Serializable;

/**
 * A downloaded sticker pack, kept by AppPreferences in a Java-serialised list.
 */
public class DownloadedSticker implements Serializable {

    private static final long serialVersionUID = 1L;
}
