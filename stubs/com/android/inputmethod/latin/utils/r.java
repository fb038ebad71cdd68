// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.utils;

import android.content.res.Resources;

/** Sizes of the keyboard from the resources. */
public final class r {
    private r() { }

    /** The default keyboard width: the screen width. */
    public static int a(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }
}
