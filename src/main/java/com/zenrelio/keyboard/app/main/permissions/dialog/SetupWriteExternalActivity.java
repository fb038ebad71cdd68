package com.zenrelio.keyboard.app.main.permissions.dialog;

import android.Manifest;

/**
 * Started by the keyboard's sticker search (StickerSearchHandler) before a sticker is saved to storage for sharing.
 * Asks for {@link Manifest.permission#WRITE_EXTERNAL_STORAGE}.
 */
public class SetupWriteExternalActivity extends PermissionRequestActivity {

    @Override
    protected String permission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
}
