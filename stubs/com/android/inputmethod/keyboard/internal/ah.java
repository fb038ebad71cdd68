// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import android.os.Handler;
import android.os.Looper;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.h;

/** Timers of a keyboard view: long press, key repeat and delayed preview dismissal. */
public class ah extends Handler {
    private final g proxy;
    private final int ignoreAltCodeKeyTimeout;
    private final int gestureRecognitionUpdateTime;
    private boolean inKeyRepeat;

    public ah(g proxy, int ignoreAltCodeKeyTimeout, int gestureRecognitionUpdateTime) {
        super(Looper.getMainLooper());
        this.proxy = proxy;
        this.ignoreAltCodeKeyTimeout = ignoreAltCodeKeyTimeout;
        this.gestureRecognitionUpdateTime = gestureRecognitionUpdateTime;
    }

    /** Cancels all timers. */
    public void d() {
        removeCallbacksAndMessages(null);
        inKeyRepeat = false;
    }

    /** A key is repeating. */
    public boolean b() {
        return inKeyRepeat;
    }

    /** Stops key repeat. */
    public void a() {
        inKeyRepeat = false;
        removeCallbacksAndMessages(REPEAT);
    }

    /** Dismisses the preview of a key after a delay. */
    public void a(final Key key, long delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (proxy instanceof h) {
                    ((h) proxy).dismissKeyPreviewNow(key);
                }
            }
        }, delay);
    }

    /** Runs a key repeat step later. */
    public void postRepeat(Runnable step, long delay) {
        inKeyRepeat = true;
        postAtTime(step, REPEAT, android.os.SystemClock.uptimeMillis() + delay);
    }

    /** Runs a long press later. */
    public void postLongPress(Runnable step, long delay) {
        postAtTime(step, LONG_PRESS, android.os.SystemClock.uptimeMillis() + delay);
    }

    public void cancelLongPress() {
        removeCallbacksAndMessages(LONG_PRESS);
    }

    private static final Object REPEAT = new Object();
    private static final Object LONG_PRESS = new Object();
}
