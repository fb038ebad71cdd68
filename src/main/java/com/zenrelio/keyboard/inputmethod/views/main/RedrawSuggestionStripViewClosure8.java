/*
 * At the end of an arrow animation, moves the owner's arrow back to translationY 0 over 250 ms and
 * hands itself to ArrowRepeatListener, which reads the stored count and direction once that return
 * ends.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.animation.Animator;

class RedrawSuggestionStripViewClosure8 extends RedrawSuggestionStripView.BaseAnimatorListener {

    final RedrawSuggestionStripView owner;
    final int count;
    final int direction;

    RedrawSuggestionStripViewClosure8(RedrawSuggestionStripView view, int count,int dir) {
        view.super();
        owner = view;
        this.count = count;
        this.direction = dir;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.arrowUpDown.animate().translationY(0).setDuration(250).setListener(new ArrowRepeatListener(this));
    }
}
