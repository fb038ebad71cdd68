// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.android.inputmethod.keyboard.internal.ah;
import com.android.inputmethod.keyboard.internal.g;

/** The pointer trackers of one keyboard view, one per pointer id. */
public class m {
    final ah timers;
    final g proxy;
    KeyboardActionListener listener = KeyboardActionListener.a;
    b detector;
    private final SparseArray<l> trackers = new SparseArray<>();

    public m(TypedArray attrs, ah timers, g proxy) {
        this.timers = timers;
        this.proxy = proxy;
    }

    /** The key detector of the current keyboard. */
    public void a(b keyDetector) {
        detector = keyDetector;
    }

    /** The tracker of a pointer id. */
    public l a(int pointerId) {
        l tracker = trackers.get(pointerId);
        if (tracker == null) {
            tracker = new l(pointerId, this);
            trackers.put(pointerId, tracker);
        }
        return tracker;
    }

    public void a(KeyboardActionListener actionListener) {
        listener = actionListener != null ? actionListener : KeyboardActionListener.a;
    }

    /** Cancels every tracker (a panel opened or the keyboard changed). */
    public void d() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).cancel();
        }
        timers.d();
    }

    /** Milliseconds of a long press. */
    int longPressDelay() {
        try {
            return com.android.inputmethod.latin.d.a_2.a().b().longPressDelay;
        } catch (IllegalStateException ex) {
            return 400;
        }
    }
}
