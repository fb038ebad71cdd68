// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

/** The dictionaries behind the suggestions; the stand-in has none. */
public class e_2 {
    /** Whether a word is known; without dictionaries, none is. */
    public boolean isValidWord(String word) {
        return false;
    }
}
