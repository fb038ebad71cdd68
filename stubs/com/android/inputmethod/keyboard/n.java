// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

/** Called before a sticker preview loads; the stand-in has nothing to prepare. */
public final class n {
    private n() { }

    public static void a() {
    }
}
