/*
 * Serializable record of the chosen custom keyboard indices, background image flag and theme
 * entry, stored in preferences by CustomThemeStore.
 */
package com.zenrelio.keyboard.themes.custom;

import com.zenrelio.keyboard.themes.ThemeInfo;

import java.io.Serializable;

public class KeyboardSelection implements Serializable {

    int backgroundIndex;
    boolean useCustomBackground;
    int keyIndex;
    int colorIndex;
    int textColorIndex;

    int fontIndex;
    int symbolIndex;

    ThemeInfo theme;
    private boolean enabled;
    private boolean isReset;

    /**
     * The no-argument form starts every index at -1, which CustomThemeStore's getters treat as
     * unset and replace with their defaults.
     */
    KeyboardSelection() {
        reset();
    }

    KeyboardSelection(
            int backgroundIndex,
            boolean useCustomBackground,
            int keyIndex,
            int colorIndex,
            int textColorIndex,
            int fontIndex,
            int symbolIndex,
            ThemeInfo theme,
            boolean enabled) {
        this.backgroundIndex = backgroundIndex;
        this.useCustomBackground = useCustomBackground;
        this.keyIndex = keyIndex;
        this.colorIndex = colorIndex;
        this.textColorIndex = textColorIndex;
        this.fontIndex = fontIndex;
        this.symbolIndex = symbolIndex;
        this.theme = theme;
        this.enabled = enabled;
        this.isReset = false;
    }

    /**
     * Clears the indices to -1, the image flag and the theme, and marks the selection as reset;
     * enabled keeps its value.
     */
    public void reset() {
        this.backgroundIndex = -1;
        this.useCustomBackground = false;
        this.keyIndex = -1;
        this.colorIndex = -1;
        this.textColorIndex = -1;
        this.fontIndex = -1;
        this.symbolIndex = -1;
        this.theme = null;
        this.isReset = true;
    }

    public boolean isReset() {
        return isReset;
    }

    public ThemeInfo getTheme() {
        return theme;
    }

}
