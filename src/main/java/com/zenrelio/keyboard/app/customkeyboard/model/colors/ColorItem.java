package com.zenrelio.keyboard.app.customkeyboard.model.colors;

/**
 * One key colour scheme of the custom-theme creator, read from the "keys_&lt;background&gt;"
 * arrays of assets/custom_theme_color_schemes.json by ColorSchemes. The colours keep the order
 * of the JSON keys: base, light, dark, baseFont, lightFont, darkFont.
 */
public class ColorItem {
    /** "base": the key text colour of the custom theme. */
    public int backgroundColor;
    /** "light". */
    public int lightColor;
    /** "dark". */
    public int darkColor;
    /** "baseFont". */
    public int fontColor;
    /** "lightFont". */
    public int lightFontColor;
    /** "darkFont". */
    public int darkFontColor;
    /**
     * The scheme's "isWhite" flag, stored as given. Callers use it to pick the label palette
     * (true: palette 0), the icon colours and the key images (true: the plain set, false: the
     * "grey" set).
     */
    public boolean dark;

    public ColorItem(int base, int light, int dark, int baseFont, int lightFont, int darkFont, boolean isWhite) {
        this.backgroundColor = base;
        this.lightColor = light;
        this.darkColor = dark;
        this.fontColor = baseFont;
        this.lightFontColor = lightFont;
        this.darkFontColor = darkFont;
        this.dark = isWhite;
    }

    public ColorItem(ColorItem other) {
        this(other.backgroundColor, other.lightColor, other.darkColor,
                other.fontColor, other.lightFontColor, other.darkFontColor, other.dark);
    }
}
