// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The layer above the keyboard where previews and more keys panels are placed. */
public class f extends RelativeLayout {
    private final int[] origin = new int[2];
    private int keyboardWidth, keyboardHeight;

    public f(Context context, AttributeSet attrs) {
        super(context);
        setWillNotDraw(true);
    }

    /** Where the keyboard view is in the window, and its size. */
    public void a(int[] originCoords, int width, int height) {
        origin[0] = originCoords[0];
        origin[1] = originCoords[1];
        keyboardWidth = width;
        keyboardHeight = height;
    }

    public int originX() {
        return origin[0];
    }

    public int originY() {
        return origin[1];
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }
}
