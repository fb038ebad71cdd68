// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import com.android.inputmethod.latin.common.InputWord;

/** Receives what the keyboard views detect: key presses, codes, texts and batch input. */
public interface KeyboardActionListener {
    /** Press of a key: code, repeat count, single pointer. */
    void a(int primaryCode, int repeatCount, boolean isSinglePointer);

    /** Release of a key: code, with sliding. */
    void a(int primaryCode, boolean withSliding);

    /** A key code with the touch position (-1 when unknown). */
    void a(int primaryCode, int x, int y, boolean isKeyRepeat);

    /** A whole text, such as a more key label or an emoji. */
    void a(String text);

    /** A request of the keyboard to the service; true when handled. */
    boolean a(int requestCode);

    void a();

    void a(InputWord batchPointers);

    void b(InputWord batchPointers);

    void b();

    void c();

    void d();

    /** The listener that ignores everything. */
    KeyboardActionListener a = new Adapter();

    /** Does nothing; a base for listeners that need only a few callbacks. */
    class Adapter implements KeyboardActionListener {
        @Override public void a(int primaryCode, int repeatCount, boolean isSinglePointer) { }
        @Override public void a(int primaryCode, boolean withSliding) { }
        @Override public void a(int primaryCode, int x, int y, boolean isKeyRepeat) { }
        @Override public void a(String text) { }
        @Override public boolean a(int requestCode) { return false; }
        @Override public void a() { }
        @Override public void a(InputWord batchPointers) { }
        @Override public void b(InputWord batchPointers) { }
        @Override public void b() { }
        @Override public void c() { }
        @Override public void d() { }
    }
}
