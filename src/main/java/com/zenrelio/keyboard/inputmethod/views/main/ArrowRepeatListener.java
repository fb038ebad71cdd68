/*
 * Follows the arrow's 250 ms return animation set up by RedrawSuggestionStripViewClosure8 and
 * passes the owner's access$3500 the same direction with the count lowered by one; a count of 1 or
 * less makes no call.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.animation.Animator;

class ArrowRepeatListener extends RedrawSuggestionStripView.BaseAnimatorListener {

    final RedrawSuggestionStripViewClosure8 parent;

    ArrowRepeatListener(RedrawSuggestionStripViewClosure8 o) {
        o.owner.super();
        parent = o;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (parent.count>1){
            RedrawSuggestionStripView.access$3500(parent.owner, parent.direction, parent.count-1);
        }
    }
}
