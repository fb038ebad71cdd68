package com.zenrelio.keyboard.app.customkeyboard.background;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * One background scheme of the custom-theme creator, read from the "backgrounds" array of
 * assets/custom_theme_color_schemes.json by ColorSchemes. The colours keep the order of the
 * JSON keys: base, light, dark, baseFont, lightFont, darkFont. A picked or cropped image can be
 * laid over the scheme with {@link #setDrawable(Drawable)}.
 */
public class BackgroundItem {
    public String name;
    /** "base": the keyboard background colour. */
    public int backgroundColor;
    /** "light" (the "dark" colour when the scheme has no "light"). */
    public int keyColor;
    /** "dark": space bar and navigation bar. */
    public int borderColor;
    /** "baseFont": text on the base colour. */
    public int accentColor;
    /** "lightFont" (the "darkFont" colour when the scheme has no "lightFont"). */
    public int iconColor;
    /** "darkFont": text on the dark colour (space bar label). */
    public int shadowColor;

    private Drawable drawable;

    public BackgroundItem(String name, int base, int light, int dark, int baseFont, int lightFont, int darkFont) {
        this.name = name;
        this.backgroundColor = base;
        this.keyColor = light;
        this.borderColor = dark;
        this.accentColor = baseFont;
        this.iconColor = lightFont;
        this.shadowColor = darkFont;
    }

    public BackgroundItem(BackgroundItem other) {
        this(other.name, other.backgroundColor, other.keyColor, other.borderColor,
                other.accentColor, other.iconColor, other.shadowColor);
        this.drawable = other.drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void clearDrawable() {
        this.drawable = null;
    }

    public boolean hasDrawable() {
        return drawable != null;
    }

    /** The background image if one is set, otherwise the plain background colour. */
    public Drawable getDrawableOrColor() {
        return drawable != null ? drawable : new ColorDrawable(backgroundColor);
    }
}
