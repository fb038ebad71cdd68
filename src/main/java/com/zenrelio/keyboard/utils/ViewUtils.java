/*
 * Static helpers for resource colours and drawables, view backgrounds and tints, an
 * attach-and-layout check before animating, and starting an activity with a shared-element
 * transition. The apply and tint helpers return without effect on a null view or background, but
 * the plain resource getters and setBackground pass their arguments straight to AndroidX.
 */
package com.zenrelio.keyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

public class ViewUtils {

    /**
     * Private so the class serves only as a holder of static methods.
     */
    private ViewUtils() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    /** Sets a copy of a (theme-shared) drawable as the view's background, so the view can change it on its own. */
    public static void applyBackground(View view, Drawable background) {
        if (view == null || background == null) {
            return;
        }
        // When the drawable offers no constant state, no copy can be made, and the drawable itself
        // is set unchanged.
        Drawable.ConstantState state = background.getConstantState();
        ViewCompat.setBackground(view, state != null ? state.newDrawable().mutate() : background);
    }

    public static void applyBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** Tints the view's current background with the given colour. */
    public static void tintBackground(View view, int color) {
        if (view == null || view.getBackground() == null) {
            return;
        }
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource. SRC_IN keeps the background's shape and alpha
        // and replaces its colour.
        Drawable background = view.getBackground().mutate();
        background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ViewCompat.setBackground(view, background);
    }

    /** Whether the view can run an animator on itself (a circular reveal needs it attached and laid out). */
    public static boolean canAnimate(View view) {
        // A zero width or height means the view has not been laid out yet, so an animator sized
        // from it would have nothing to work with.
        return view != null && ViewCompat.isAttachedToWindow(view)
                && view.getWidth() > 0 && view.getHeight() > 0;
    }

    public static void startWithTransition(FragmentActivity activity, Intent intent, int requestCode,
                                           View sharedView, String transitionName) {
        // The shared view is matched by transitionName in the started activity. The result arrives
        // in the activity's onActivityResult under requestCode.
        ActivityOptionsCompat options =
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options.toBundle());
    }
}
