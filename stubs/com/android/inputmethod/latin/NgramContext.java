// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

/** The words before the one being typed. */
public class NgramContext {
    public static final NgramContext EMPTY = new NgramContext(new String[0]);
    private final String[] previousWords;

    public NgramContext(String... previousWords) {
        this.previousWords = previousWords != null ? previousWords.clone() : new String[0];
    }

    /** The n-th previous word (1 = the last), or null. */
    public String getNthPreviousWord(int n) {
        return n >= 1 && n <= previousWords.length ? previousWords[previousWords.length - n] : null;
    }
}
