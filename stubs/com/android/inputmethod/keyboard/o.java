// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/** Drawable helpers for key icons. */
public final class o {
    private o() { }

    /** The drawable tinted with a colour (null stays null). */
    public static Drawable a(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable d = drawable.mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }
}
