/*
 * Holds a settings group's title and icon resource id. Both are fixed at construction and only
 * read afterwards.
 */
package com.zenrelio.keyboard.app.main.settings;

public class SettingsGroup {

    private final String title;
    private final int iconResId;

    public SettingsGroup(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
