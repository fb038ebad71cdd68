package com.zenrelio.keyboard.app.main.store.themes;

/**
 * Callbacks of the theme gallery items.
 */
public interface ThemeItemListener {
    void onCustomThemeClick(int id, int section, int position);

    void onReloadRequested();
}
