package com.zenrelio.keyboard.app.customkeyboard.model.colors;

/**
 * One key-label palette of the custom-theme creator, read from the "keys_label" array of
 * assets/custom_theme_color_schemes.json by ColorSchemes: base is the accent, light and dark
 * are the two colours and the fonts the text colours on them.
 */
public class ThemeColors extends ColorPalette {
    /** "baseFont": text on the accent colour. */
    public int accentFont;

    public ThemeColors(int base, int light, int dark, int baseFont, int lightFont, int darkFont) {
        super(light, lightFont, dark, darkFont, base);
        this.accentFont = baseFont;
    }

    public ThemeColors(ThemeColors other) {
        super(other.lightA, other.lightB, other.darkA, other.darkB, other.accent);
        this.accentFont = other.accentFont;
    }
}
