// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.j;
import com.android.inputmethod.keyboard.l;

/** What a pointer tracker asks of the keyboard view. */
public interface g {
    /** A key is pressed; show its preview when asked. */
    void a(Key key, boolean withPreview);

    /** A key is released. */
    void b(Key key, boolean withAnimation);

    /** Shows the more keys of a key; returns the panel, or null. */
    j a(Key key, l tracker);

    /** Typing started (an animation may follow). */
    void a(int fadeOutDelay);

    /** Shows the sliding key preview of a tracker. */
    void a(l tracker);

    /** Shows the gesture trail of a tracker. */
    void a(l tracker, boolean isOldestTracker);

    /** Hides the sliding key preview. */
    void b();
}
