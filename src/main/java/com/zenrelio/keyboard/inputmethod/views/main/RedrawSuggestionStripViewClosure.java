/*
 * Asks the owner strip to show more suggestions on an upward drag, returning that call's result.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.view.GestureDetector;
import android.view.MotionEvent;

class RedrawSuggestionStripViewClosure extends GestureDetector.SimpleOnGestureListener {

    final RedrawSuggestionStripView owner;

    RedrawSuggestionStripViewClosure(RedrawSuggestionStripView suggestionsView) {
        owner = suggestionsView;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
            float deltaX, float deltaY) {
        final float dy = currentEvent.getY() - downEvent.getY();
        // deltaY is previous minus current Y, so a positive value means the latest step moved up;
        // dy below 0 also requires the finger to be above the touch-down point.
        if (deltaY > 0 && dy < 0) {
            return owner.showMoreSuggestions();
        }
        return false;
    }
}
