// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.view.ViewGroup;

/** A panel of more keys shown over the keyboard on long press. */
public interface j {
    /** Adds the panel to a parent. */
    void a(ViewGroup parent);

    /** The panel shows. */
    boolean d();

    /** Removes the panel. */
    void c();

    /** A finger moved to (x, y), in the keyboard view's coordinates. */
    void onMoveEvent(int x, int y);

    /** The finger was lifted at (x, y): types the selected more key. */
    void onUpEvent(int x, int y);
}
