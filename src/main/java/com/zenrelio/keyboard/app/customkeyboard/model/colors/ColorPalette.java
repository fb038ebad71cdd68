package com.zenrelio.keyboard.app.customkeyboard.model.colors;

/**
 * The key-label colours that ThemeSettings reads: a light and a dark variant, each with a
 * colour (A) and the text colour drawn on it (B), plus the accent colour.
 */
public class ColorPalette {
    public int lightA;
    public int lightB;
    public int darkA;
    public int darkB;
    public int accent;

    public ColorPalette(int lightA, int lightB, int darkA, int darkB, int accent) {
        this.lightA = lightA;
        this.lightB = lightB;
        this.darkA = darkA;
        this.darkB = darkB;
        this.accent = accent;
    }
}
