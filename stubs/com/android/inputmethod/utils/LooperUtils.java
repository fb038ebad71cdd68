// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.utils;

import android.os.Looper;

/** Looper helpers. */
public final class LooperUtils {
    private LooperUtils() { }

    /** Makes sure a looper can run messages; a started handler thread's looper already can. */
    public static void prepare(Looper looper) {
        if (looper == null && Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
