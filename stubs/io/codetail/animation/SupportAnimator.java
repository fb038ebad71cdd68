// Stand-in for io.codetail.animation.SupportAnimator of the CircularReveal library
// (com.github.ozodrukh:CircularReveal), which is not served here. Only the members the
// app calls; it is used on pre-Lollipop devices only, so it just fades the view in or out.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final ObjectAnimator animator;

    SupportAnimator(View target, float startRadius, float endRadius) {
        // The radii only choose the direction: a growing radius fades in from 0 to 1 and a
        // shrinking one fades out. The library instead clips the view to a circle of that radius.
        animator = ObjectAnimator.ofFloat(target, View.ALPHA,
                startRadius < endRadius ? 0f : 1f, startRadius < endRadius ? 1f : 0f);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void start() {
        animator.start();
    }
}
