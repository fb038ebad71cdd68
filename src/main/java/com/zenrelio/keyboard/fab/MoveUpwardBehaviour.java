/*
 * Keeps a view in a CoordinatorLayout clear of a showing Snackbar by shifting it up as the
 * Snackbar rises and back down as it leaves.
 */
package com.zenrelio.keyboard.fab;

import android.os.Build;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpwardBehaviour extends CoordinatorLayout.Behavior<View> {

    /**
     * Snackbar tracking is limited to API 11 and up.
     */
    private static final boolean SUPPORTS_SNACKBAR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return SUPPORTS_SNACKBAR && dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Moves up by the Snackbar's visible height, capped at 0 so the child never moves down: a
        // 120 px Snackbar at translation 0 gives -120, and slid 120 px out it gives 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        // True tells the parent that the child's position changed.
        return true;
    }


}
