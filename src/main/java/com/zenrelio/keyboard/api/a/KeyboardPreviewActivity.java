/*
 * Base activity for screens with a demo text field and a floating button that toggle the app's
 * input method as a live preview. The button's click calls showPreview or hidePreview, depending
 * on whether the input method service reports an active input. showPreview registers this activity
 * as a session listener, slides the field down and requests the soft keyboard when the slide ends.
 * The service's session callbacks then raise the button by the keyboard height and show the
 * overlay, or put the button back and slide the field away. Pausing or losing window focus hides
 * the preview. onStart must run before the other methods, since they use the views it looks up.
 */
package com.zenrelio.keyboard.api.a;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.CustomEditText;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.inputmethod.KeyboardViewController;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.utils.SystemUtils;

/**
 * Base activity that shows a keyboard preview in a demo edit text and
 * reacts to the input method service session starting and ending.
 */
public abstract class KeyboardPreviewActivity extends ApiHost implements RedrawInputMethodService.SessionListener {

    private View overlayView;
    private CustomEditText editText;
    private FloatingActionButton fab;
    /**
     * Read by fabAnimationListener to undo a show or hide that finished after the requested state
     * had changed.
     */
    boolean fabExpanded;
    protected boolean keyboardVisible = false;

    private boolean overlayShown;
    /**
     * NaN means the button's resting Y has not been captured yet. It is captured on the first
     * session start and used as the return point.
     */
    private float fabOriginalY = Float.NaN;

    /**
     * Recomputed on every show and hide from the field's current height.
     */
    private float translationDistance;
    /**
     * Delay and duration are in milliseconds and are shared by the field, the button and the
     * delayed GONE in hideEditText.
     */
    private int animationDelay = 50;
    private int animationDuration = 450;
    /**
     * Set by a long click and cleared on the next ACTION_UP in fabTouchListener.
     */
    private boolean longPressed = false;

    @Override
    protected void onStart() {
        super.onStart();

        editText = findViewById(R.id.edit_text);
        editText.bringToFront();
        // Puts a boolean into the extras bundle the input method receives with this field's
        // EditorInfo. getInputExtras(true) creates the bundle if there is none.
        editText.getInputExtras(true).putBoolean("com.redrawkeyboard.DEMO_MODE", true);
        overlayView = findViewById(R.id.overlay);
        fab = findViewById(R.id.fab);
        // Some layouts have no button, so listeners are attached only when it exists; later button
        // calls check for null too.
        if (fab != null) {
            fab.setOnClickListener(fabClickListener);
            fab.setOnLongClickListener(fabLongClickListener);
            fab.setOnTouchListener(fabTouchListener);
        }
    }

    public void hideOverlay() {
        overlayShown = false;

        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            // overlayClickListener is attached only here, so tapping the overlay hides the preview
            // only after hideOverlay has run once.
            overlayView.setOnClickListener(overlayClickListener);
            editText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the IME if it is still displayed while we move to a different activity
        hidePreview();
    }

    public void showPreview() {
        // we don't want to do anything if the keyboard is already shown
        if (isKeyboardShown()) return;

        KeyboardViewController.sKeyboardReady = false;
        KeyboardViewController.sEmojiRequested = false;

        // For example, with a field 100 px tall, a tablet moves it 200 px and a phone 100 + 100/5
        // = 120 px.
        if (getResources().getBoolean(R.bool.is_tablet_device)) {
            translationDistance = editText.getHeight() * 2;
        } else {
            translationDistance = editText.getHeight() + editText.getHeight() / 5;
        }

        // Lets onSessionStart and onSessionEnd run when the service's input session begins and
        // ends.
        RedrawInputMethodService.registerSessionListener(this);

        // grab a reference to the input method manager and show the input on the soft keyboard
        final InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

        if (editText != null) {
            String appLanguage = AppPreferences.getInstance().getAppLanguage();
            // Loads the hint through the app's chosen language rather than the device locale.
            Context context = LocaleHelper.updateResources(this, appLanguage);
            Resources resources = context.getResources();

            editText.setHint(resources.getString(R.string.keyboard_preview_text_hint));
            // The field starts one height above its place and moves down by translationDistance.
            // On a phone with height 100 it goes from -100 to +20.
            editText.setTranslationY(-editText.getHeight());
            editText.setVisibility(View.VISIBLE);
            editText.getText().clear();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            editText.animate().setStartDelay(animationDelay)
                    .setDuration(animationDuration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .translationYBy(translationDistance)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Flag 1 is InputMethodManager.SHOW_IMPLICIT. The request is made only
                            // once the slide has ended.
                            imm.showSoftInput(editText, 1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
        }
    }

    public void hidePreview() {
        if (!isKeyboardShown()) return;

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (editText != null) {
            hideEditText();
            editText.clearFocus();
            // Uses the decor view's window token, so the keyboard is hidden even though the field
            // has just lost focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);

        }
    }

    private void hideEditText() {
        // Moves up by the distance plus one more height. With height 100 that is 120 + 100 = 220,
        // so a field at +20 ends at -200.
        translationDistance = editText.getHeight() + editText.getHeight() / 5;
        editText.animate()
                .setStartDelay(animationDelay)
                .setDuration(animationDuration)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .translationYBy(-(translationDistance + editText.getHeight()));

        // Runs after delay + duration (500 ms), when the slide has finished, so the field is not
        // hidden mid-animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setVisibility(View.GONE);
            }
        }, animationDelay + animationDuration);
    }

    public boolean isKeyboardShown() {
        // Reads static state from the service, not from this activity, so it reflects any active
        // input session.
        return RedrawInputMethodService.isInputActive();
    }

    // if the window loses focus, we want to hide the IME
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            hidePreview();
        }
    }

    @Override
    public boolean onSessionStart() {
        // overlayShown stops repeated start callbacks from moving the button twice.
        if (overlayView != null && !overlayShown) {
            overlayShown = true;
            animateViewPosition(fab, true);

            // The overlay is shown only when the demo field is on screen.
            if (editText.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    @Override
    public boolean onSessionEnd() {
        if (overlayView != null && overlayShown) {
            overlayShown = false;
            animateViewPosition(fab, false);
            overlayView.setVisibility(View.GONE);

            // Unlike hidePreview, this slides the field away even when no input is active any
            // more.
            hideEditText();
        }
        return true;
    }


    public void expandFab() {
        attachFabAnimation();
    }


    public void reset() {
        try {
            detachFabAnimation();
            hidePreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachFabAnimation() {
        if (fab != null) {
            fabExpanded = true;
            // The listener's onShown runs afterwards and re-checks fabExpanded.
            fab.show(fabAnimationListener);
        }
    }

    public void collapseFab() {
        // Only hides the preview; fabExpanded and the button's visibility stay as they are.
        hidePreview();
    }

    private void detachFabAnimation() {
        if (fab != null) {
            fabExpanded = false;
            fab.hide(fabAnimationListener);
            detachFabBehavior();
        }
    }

    public void detachFabBehavior() {
        if (fab != null) {
            CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
            // Clearing the behavior stops the CoordinatorLayout from moving the button itself.
            fabLayoutParams.setBehavior(null);
            fab.setLayoutParams(fabLayoutParams);
        }
    }

    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores clicks while the button is GONE, for example during a hide animation.
            if (fab.getVisibility() == View.GONE) return;

            if (isKeyboardShown()) {
                hidePreview();
            } else {
                showPreview();
            }
        }
    };



    private View.OnLongClickListener fabLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            longPressed = true;
            return true;
        }
    };

    private View.OnTouchListener fabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Passes the event to the view first, so normal press and click handling still runs;
            // returning false keeps the other listeners working.
            v.onTouchEvent(event);

            if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // After a long press, releasing clears the pressed state that the view's own
                    // handling would leave set.
                    fab.setPressed(false);
                }
                longPressed = false;
            }
            return false;
        }
    };

    private void animateViewPosition(View view, boolean showOverlay) {
        // Captured only on the first show, so later raises and returns always use the true resting
        // Y.
        if (showOverlay && Float.isNaN(fabOriginalY)) {
            fabOriginalY = view.getY();
        }

        float translationY;

        if (this instanceof SettingsActivity) {
            // For example, with a total keyboard height of 800 and a 60 px button, the settings
            // screen raises by 800 + 40 and other screens by 560 + 40. On screens at most 320 dp
            // wide the extra is 30 instead of 40.
            translationY = (float) AppPreferences.getInstance().getTotalKeyboardHeight();
        } else {
            translationY = (float) (AppPreferences.getInstance().getTotalKeyboardHeight() * 0.7);
        }

        if (SystemUtils.getSmallestWidthDp(this) <= 320) {
            translationY += view.getHeight() / 2;
        } else {
            translationY += view.getHeight() / 1.5f;
        }

        if (showOverlay) {
            view.animate().setStartDelay(animationDelay)
                    .setDuration(animationDuration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .y(fabOriginalY - translationY);
        } else {
            view.animate().setStartDelay(animationDelay)
                    .setDuration(animationDuration)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .y(fabOriginalY);
        }
    }

    /**
     * Keeps the button's final visibility in line with fabExpanded when show and hide overlap,
     * then refreshes the icon.
     */
    FloatingActionButton.OnVisibilityChangedListener fabAnimationListener = new FloatingActionButton.OnVisibilityChangedListener() {
        @Override
        public void onShown(FloatingActionButton fab) {
            super.onShown(fab);

            if (!fabExpanded) {
                fab.hide();
            }

            updateFabIcon(fab);
        }

        @Override
        public void onHidden(FloatingActionButton fab) {
            super.onHidden(fab);

            if (fabExpanded) {
                fab.show();
            }

            updateFabIcon(fab);
        }

        void updateFabIcon(FloatingActionButton fab) {
            if (isKeyboardShown()) {
                keyboardVisible = true;
                fab.setImageResource(R.drawable.ic_keyboard_hide);
            } else {
                // When no input is active, the button is snapped back to its resting Y in case a
                // session ended mid-animation.
                if (!Float.isNaN(fabOriginalY)) {
                    fab.setY(fabOriginalY);
                }
                keyboardVisible = false;
                fab.setImageResource(R.drawable.ic_keyboard);

            }
        }
    };

    private View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the overlay dismisses the preview the same way a button tap does while input
            // is active.
            hidePreview();
        }
    };

}
