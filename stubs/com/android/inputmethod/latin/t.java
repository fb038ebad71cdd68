// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

/** Word helpers for the suggestion strip. */
public final class t {
    private t() { }

    /**
     * Whether a picked suggestion is added to the typed word rather than replacing it: the
     * typed word ends with a character that cannot end a word (an apostrophe or a hyphen).
     */
    public static boolean a(String typedWord) {
        if (typedWord == null || typedWord.isEmpty()) {
            return false;
        }
        char last = typedWord.charAt(typedWord.length() - 1);
        return last == '\'' || last == '-';
    }
}
