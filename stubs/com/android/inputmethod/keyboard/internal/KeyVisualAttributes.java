// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import android.graphics.Typeface;

/** How keys look: typeface, text sizes as ratios of the key height, and colours. */
public class KeyVisualAttributes {
    public Typeface typeface = Typeface.DEFAULT;
    public float letterRatio = 0.5f;
    public float labelRatio = 0.33f;
    public int textColor = 0xFF000000;
    public int hintColor = 0xFF808080;
}
