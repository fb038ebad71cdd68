// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import android.content.res.TypedArray;

/** Key preview popup parameters. */
public class p {
    private final boolean popupEnabled;
    private int visibleWidth, visibleHeight, visibleOffset;

    public p(TypedArray attrs) {
        popupEnabled = true;
    }

    /** The preview popup is on. */
    public boolean d() {
        return popupEnabled;
    }

    /** Width of the visible preview (0 until a preview was shown). */
    public int b() {
        return visibleWidth;
    }

    public int c() {
        return visibleHeight;
    }

    /** Vertical offset of the preview from the key top. */
    public int a() {
        return visibleOffset;
    }

    public void setGeometry(int width, int height, int offset) {
        visibleWidth = width;
        visibleHeight = height;
        visibleOffset = offset;
    }
}
