/*
 * Holds the edited keyboard theme's parts and derives its colors. Text and accent colors come from
 * the palette only when settings.visible is set, and icon colors follow mode.dark.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundItem;
import com.zenrelio.keyboard.app.customkeyboard.model.colors.ColorItem;
import com.zenrelio.keyboard.app.customkeyboard.model.colors.ColorPalette;
import com.zenrelio.keyboard.app.customkeyboard.model.options.ToggleSettings;

public class ThemeSettings {
    public ColorItem mode;
    public ColorPalette palette;
    public BackgroundItem background;
    public ToggleSettings settings;
    public int progress;

    public int getBackgroundColor() {
        return mode.backgroundColor;
    }

    public int getPrimaryTextColor() {
        // Palette colors apply only below progress 70. With visible and enabled set, progress 50
        // gives palette.lightB, while progress 80 falls back to background.accentColor.
        if (settings.visible && progress < 70) {
            return settings.enabled ? palette.lightB : palette.darkB;
        }
        return background.accentColor;
    }

    /**
     * Unlike the primary color, this ignores progress, and enabled picks the opposite palette
     * tone.
     */
    public int getSecondaryTextColor() {
        if (settings.visible) {
            return settings.enabled ? palette.darkB : palette.lightB;
        }
        return background.accentColor;
    }

    public int getAccentColor() {
        if (settings.visible && progress < 70) {
            return palette.accent;
        }
        return background.accentColor;
    }

    public int getIconColor() {
        return mode.dark ? palette.darkA : palette.lightA;
    }

    public int getIconActiveColor() {
        return mode.dark ? palette.lightB : palette.darkB;
    }

}
