// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.b;
import com.android.inputmethod.keyboard.m;

/** Routes the events of a screen without distinct multitouch to the trackers. */
public class ad {
    private final m trackers;

    public ad(m trackers) {
        this.trackers = trackers;
    }

    public void a(MotionEvent event, b detector) {
        int index = event.getActionIndex();
        trackers.a(event.getPointerId(index)).a(event, detector);
    }
}
