package com.zenrelio.keyboard.testing;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric lists an asset folder with every file below it ("default/xhdpi/a.png"), where Android lists only
 * the folder's own entries ("default"); the app's theme loader lists "themes" for its theme folders.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class DirectAssetListShadow extends ShadowArscAssetManager14 {

    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // Robolectric's listing, which includes every nested path.
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        // A path that cannot be listed stays null for the caller.
        if (all == null) return null;
        Set<String> entries = new LinkedHashSet<>();
        for (String name : all) {
            int slash = name.indexOf('/');
            // Keeps the first segment only: "default/xhdpi/a.png" and "default/b.png" both give
            // "default". The LinkedHashSet drops the repeat and keeps first-seen order.
            entries.add(slash < 0 ? name : name.substring(0, slash));
        }
        return entries.toArray(new String[0]);
    }
}
