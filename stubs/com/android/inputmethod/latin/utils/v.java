// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.e_2;
import com.android.inputmethod.latin.r;

/** Receives the typing events of the service, for statistics. */
public abstract class v {
    /** A word the user typed was committed. */
    public abstract void a(String word, boolean isBatchMode);
    /** An auto-corrected word was committed. */
    public abstract void b(String word, boolean isBatchMode);
    /** A suggestion picked by hand was committed. */
    public abstract void c(String word, boolean isBatchMode);
    /** Delete removed several characters at once. */
    public abstract void a(int count);
    /** Delete removed a word. */
    public abstract void b(int count);
    /** Delete removed a selection. */
    public abstract void c(int count);
    /** Delete was pressed. */
    public abstract void d(int count);
    /** A word not in any dictionary. */
    public abstract void a(String word);
    /** The input view was created. */
    public abstract void a();
    /** An auto-correction was reverted. */
    public abstract void b();
    /** A double-space period was reverted. */
    public abstract void c();
    /** A swapped punctuation was reverted. */
    public abstract void d();
    /** The input view finished. */
    public abstract void e();
    /** Double space typed a period. */
    public abstract void f();
    /** The text changed. */
    public abstract void g();
    /** An auto-correction happened. */
    public abstract void a(String typedWord, String autoCorrection, boolean isBatchInput,
            e_2 dictionaries, String prevWordsContext);
    /** The subtype changed. */
    public abstract void a(InputMethodSubtype oldSubtype, InputMethodSubtype newSubtype);
    /** The service was created. */
    public abstract void a(com.android.inputmethod.latin.d.b settings, r richImm);
    /** A suggestion was picked. */
    public abstract void a(SuggestedWords words, SuggestedWords.SuggestedWordInfo info, e_2 dictionaries);
    /** The input view started. */
    public abstract void a(int inputType, int displayOrientation, boolean restarting);
}
