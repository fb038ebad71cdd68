// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.common;

/** Small string helpers. */
public final class StringUtils {
    private StringUtils() { }

    public static int codePointCount(CharSequence text) {
        return text == null ? 0 : Character.codePointCount(text, 0, text.length());
    }
}
