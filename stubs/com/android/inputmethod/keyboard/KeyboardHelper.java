// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

/** Engine set-up that the app runs at start. */
public final class KeyboardHelper {
    private static boolean initialised;

    private KeyboardHelper() { }

    /** Once per process; the stand-in needs nothing prepared. */
    public static void init() {
        initialised = true;
    }

    public static boolean isInitialised() {
        return initialised;
    }
}
