/*
 * Host callbacks for theme, dark-mode and picked-image changes.
 */
package com.zenrelio.keyboard.app.customkeyboard;

public interface BackgroundCallbacks {
    void onThemeChanged();
    void onDarkModeChanged(boolean dark);
    void onImagePicked(String path);
}
