/*
 * One settings entry: its shown title, the key that identifies it and its checked state, all fixed
 * at construction.
 */
package com.zenrelio.keyboard.app.main.settings;

public class SettingsItem {

    private final String title;
    private final String key;
    private final boolean checked;

    public SettingsItem(String title, String key, boolean checked) {
        this.title = title;
        this.key = key;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public boolean isChecked() {
        return checked;
    }
}
