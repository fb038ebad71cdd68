package com.zenrelio.keyboard.o;

import android.content.Context;

/**
 * Holds the application context for the wallpapers that the custom theme creator downloads; RedrawApplication
 * starts it with the other managers.
 */
public final class WallpaperManager {

    private static WallpaperManager instance;

    private final Context appContext;

    private WallpaperManager(Context appContext) {
        this.appContext = appContext;
    }

    public static void init(Context context) {
        instance = new WallpaperManager(context.getApplicationContext());
    }
}
