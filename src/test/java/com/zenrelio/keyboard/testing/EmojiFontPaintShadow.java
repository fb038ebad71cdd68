package com.zenrelio.keyboard.testing;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Robolectric's legacy paint has no font, so hasGlyph answers "no" for every character. A device's
 * font draws the emoji: here a non-empty text has its glyph.
 */
@Implements(Paint.class)
public class EmojiFontPaintShadow extends ShadowPaint {

    @Implementation
    protected boolean hasGlyph(String string) {
        // Null and "" have no glyph. Any other text counts as drawable, emoji or not.
        return string != null && !string.isEmpty();
    }
}
