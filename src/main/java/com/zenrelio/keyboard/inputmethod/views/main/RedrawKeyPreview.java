/*
 * Shows one key's label in a themed popup view and animates it in and out, reporting each phase to
 * an optional PreviewAnimationListener. A caller inflates it with inflate2, applies theme, text
 * size and typeface, assigns a key, then calls startShowAnimation and later startHideAnimation.
 * The inner AnimationController owns the current show and hide animators, cancelling the previous
 * pair and loading fresh ones for each request. ShowAnimatorListener and HideAnimatorListener turn
 * animator start and end events into the listener's four callbacks, while passing false to either
 * start method fires that phase's start and end callbacks at once.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.ViewUtils;

public class RedrawKeyPreview extends FrameLayout {

    public interface PreviewAnimationListener {

        void onPreviewShowStart(RedrawKeyPreview previewView);

        void onPreviewShowEnd(RedrawKeyPreview previewView);

        void onPreviewHideStart(RedrawKeyPreview previewView);

        void onPreviewHideEnd(RedrawKeyPreview previewView);

    }

    /**
     * Optional receiver of the four phase callbacks; every call site checks it for null, so it may
     * be left unset or replaced at any time.
     */
    private PreviewAnimationListener listener;
    private final AnimationController animations = new AnimationController();
    private TextView labelView;
    /**
     * Kept only so callers can ask which key this preview currently shows.
     */
    private Key key;
    /**
     * Interpolators hold no per-animation state, so one static instance of each serves every
     * preview.
     */
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    public RedrawKeyPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static RedrawKeyPreview inflate2(final Context context, final ViewGroup parent) {
        // Passing false for attachToRoot leaves adding the view to the caller; the cast requires
        // the layout's root element to be this class.
        return (RedrawKeyPreview) LayoutInflater.from(context).inflate(R.layout.kbd_key_preview, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        labelView = findViewById(R.id.label);
        // Fails inflation at once if the layout lacks the label child, so every later setter can
        // use labelView without a null check.
        if (labelView == null)
            throw new RuntimeException();
    }

    public void setAnimationListener(PreviewAnimationListener listener) {
        this.listener = listener;
    }

    public void setKeyboardTheme(final KeyboardThemeResources keyboardTheme) {
        // Builds a new drawable from the theme background's constant state instead of setting the
        // theme's own drawable object on this view.
        ViewUtils.setBackground(this, keyboardTheme.iconStyle.background.getConstantState().newDrawable());
        labelView.setTextColor(keyboardTheme.iconStyle.textColor);
        invalidate();
    }

    public void setLabelTextSize(float size) {
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTypeface(Typeface typeface) {
        labelView.setTypeface(typeface);
    }

    public Key getKey() {
        return key;
    }

    public void setKey(final Key key) {
        this.key = key;
        // The label text comes from the key's c() value; key must not be null here.
        labelView.setText(key.c());
    }

    public void startShowAnimation(boolean withAnimation) {
        if (withAnimation) {
            animations.startShow();
        } else {
            if (listener != null) {
                // Cancelling strips the animators' listeners first, so an interrupted animation
                // reports no end callback before the two synchronous ones below.
                animations.cancelAnimations();
                listener.onPreviewShowStart(this);
                listener.onPreviewShowEnd(this);
            }
        }
    }

    public void startHideAnimation(boolean withAnimation) {
        if (withAnimation) {
            animations.startHide();
        } else {
            if (listener != null) {
                animations.cancelAnimations();
                listener.onPreviewHideStart(this);
                listener.onPreviewHideEnd(this);
            }
        }
    }

    private class AnimationController extends AnimatorListenerAdapter {

        private Animator showAnimator;
        private Animator hideAnimator;
        private final Animator.AnimatorListener showListener = new ShowAnimatorListener();
        private final Animator.AnimatorListener hideListener = new HideAnimatorListener();

        public void startShow() {
            cancelAnimations();
            showAnimator = createShowAnimator();
            showAnimator.start();
        }

        public void startHide() {
            cancelAnimations();
            hideAnimator = createHideAnimator();
            // Wait for a running show animation to finish before hiding
            if (showAnimator != null && showAnimator.isRunning())
                showAnimator.addListener(this);
            else
                hideAnimator.start();
        }

        /**
         * Removing the listeners before cancel matters because Animator.cancel also delivers
         * onAnimationEnd; without it a cancelled show would report its end and could start a
         * pending hide.
         */
        public void cancelAnimations() {
            if (showAnimator != null) {
                showAnimator.removeAllListeners();
                showAnimator.setTarget(null);
                showAnimator.cancel();
            }
            if (hideAnimator != null) {
                hideAnimator.removeAllListeners();
                hideAnimator.setTarget(null);
                hideAnimator.cancel();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // This adapter is only ever added as a listener to the show animator, so any other
            // animator reaching here breaks that rule.
            if (animation != showAnimator)
                throw new IllegalStateException();
            hideAnimator.start();
        }

        private Animator createShowAnimator() {
            // Each call loads a new animator from resources, so no animator instance is reused
            // after being cancelled.
            final Animator showAnimator = AnimatorInflater.loadAnimator(getContext(),
                    R.animator.kbd_key_preview_show);
            showAnimator.setTarget(RedrawKeyPreview.this);
            // Show decelerates and hide accelerates, so the popup slows as it appears and speeds
            // up as it leaves.
            showAnimator.setInterpolator(decelerateInterpolator);
            showAnimator.addListener(showListener);
            return showAnimator;
        }

        private Animator createHideAnimator() {
            final Animator hideAnimator = AnimatorInflater.loadAnimator(getContext(),
                    R.animator.kbd_key_preview_hide);
            hideAnimator.setTarget(RedrawKeyPreview.this);
            hideAnimator.setInterpolator(accelerateInterpolator);
            hideAnimator.addListener(hideListener);
            return hideAnimator;
        }

    }

    private class ShowAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            if (listener != null)
                listener.onPreviewShowStart(RedrawKeyPreview.this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null)
                listener.onPreviewShowEnd(RedrawKeyPreview.this);
        }

    }

    private class HideAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationStart(Animator animation) {
            if (listener != null)
                listener.onPreviewHideStart(RedrawKeyPreview.this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null)
                listener.onPreviewHideEnd(RedrawKeyPreview.this);
        }

    }

}
