// Stand-in for io.codetail.animation.ViewAnimationUtils of the CircularReveal library
// (com.github.ozodrukh:CircularReveal), which is not served here. Only the member the app calls.
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        return new SupportAnimator(view, startRadius, endRadius);
    }
}
