/*
 * Theme metadata for redraw themes. It adds a mode (built-in or from a theme APK), a name and its
 * own copy of priority. Only APK themes report themselves as editable.
 */
package com.zenrelio.keyboard.themes.redraw;

import android.net.Uri;

import com.zenrelio.keyboard.themes.ThemeInfo;

public class RedrawThemeInfo extends ThemeInfo {

    public final int mode;
    public static final int MODE_BUILTIN = 0;
    public static final int MODE_CUSTOM_APK = 1;
    public final String themeName;
    public final int priority;

    public RedrawThemeInfo(Uri themeUri, String resDir, int priority, int mode, String themeName) {
        super(themeUri, resDir, priority);
        // Any mode other than the two constants throws IllegalArgumentException.
        if (mode != MODE_BUILTIN && mode != MODE_CUSTOM_APK) {
            throw new IllegalArgumentException();
        }
        this.mode = mode;
        this.themeName = themeName;
        this.priority = priority;
    }

    @Override
    public boolean isEditable() {
        return mode == MODE_CUSTOM_APK;
    }
}
