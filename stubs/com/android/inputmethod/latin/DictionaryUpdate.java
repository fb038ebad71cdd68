// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

/** Asynchronous suggestion updates. */
public final class DictionaryUpdate {
    private DictionaryUpdate() { }

    /** Receives the words of an update. */
    public interface Callback {
        void onResult(SuggestedWords words);
    }
}
