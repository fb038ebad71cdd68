/*
 * When its animation ends, calls the owner's access$3600 with false, shows the main icons again
 * and tints the up/down arrow with the theme's space icon color.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.animation.Animator;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

class RedrawSuggestionStripViewClosure7 extends RedrawSuggestionStripView.BaseAnimatorListener {


    final RedrawSuggestionStripView owner;

    RedrawSuggestionStripViewClosure7(RedrawSuggestionStripView view) {
        view.super();
        owner = view;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        RedrawSuggestionStripView.access$3600(owner, false);
        owner.mainIcons.setVisibility(View.VISIBLE);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(owner.keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
        // An arrow without a drawable is left untinted; SRC_ATOP recolours only the pixels the
        // icon already draws.
        if (owner.arrowUpDown.getDrawable()!=null) {
            owner.arrowUpDown.getDrawable().setColorFilter(colorFilter);
        }
    }
}
