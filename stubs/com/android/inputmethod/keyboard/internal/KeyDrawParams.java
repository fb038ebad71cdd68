// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import android.graphics.Typeface;

/** Draw parameters of keys for one key height. */
public class KeyDrawParams {
    public Typeface a = Typeface.DEFAULT;
    /** Letter text size. */
    public int b;
    /** Label text size. */
    public int c;
    /** Text colour. */
    public int d = 0xFF000000;
    /** Hint colour. */
    public int e = 0xFF808080;

    /** Sizes from the key height and the visual attributes (defaults when null). */
    public void updateParams(int keyHeight, KeyVisualAttributes attrs) {
        KeyVisualAttributes v = attrs != null ? attrs : new KeyVisualAttributes();
        a = v.typeface;
        b = Math.round(keyHeight * v.letterRatio);
        c = Math.round(keyHeight * v.labelRatio);
        d = v.textColor;
        e = v.hintColor;
    }
}
