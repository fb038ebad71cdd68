// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.internal.ah;

/**
 * The main keyboard view: touch goes through one pointer tracker per finger to the
 * {@link KeyboardActionListener}; it shows key previews and more keys panels.
 */
public class h extends g implements com.android.inputmethod.keyboard.internal.g {
    /** Colour of the gesture trail. */
    public static final class TrailParams {
        public int a;
    }

    /** The gesture trail preview. */
    public static final class GestureTrails {
        private final TrailParams params = new TrailParams();

        public TrailParams d() {
            return params;
        }
    }

    /** The pointer trackers. */
    protected final m j_2;
    /** The timers. */
    protected final ah h;
    private final b keyDetector = new b(0f, 0f);
    private final GestureTrails gestureTrails = new GestureTrails();
    private KeyboardActionListener listener = KeyboardActionListener.a;
    private j moreKeysPanel;
    private ViewGroup moreKeysContainer;
    private boolean keyPreviewEnabled = true;
    private int keyPreviewDelay = 70;
    private boolean gestureInput, gestureTrail;

    public h(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public h(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        h = new ah(this, 0, 0);
        j_2 = new m(null, h, this);
        j_2.a(keyDetector);
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        j_2.d();
        b_();
        super.setKeyboard(keyboard);
        keyDetector.a(keyboard, -getPaddingLeft(), -getPaddingTop() + getVerticalCorrection());
    }

    public void setKeyboardActionListener(KeyboardActionListener actionListener) {
        listener = actionListener != null ? actionListener : KeyboardActionListener.a;
        j_2.a(listener);
    }

    public KeyboardActionListener getKeyboardActionListener() {
        return listener;
    }

    /** Key preview popup on or off, and its dismiss delay. */
    public void a(boolean previewEnabled, int delay) {
        keyPreviewEnabled = previewEnabled;
        keyPreviewDelay = delay;
    }

    public void setGestureSettings(boolean gestureInputEnabled, boolean gestureTrailEnabled) {
        gestureInput = gestureInputEnabled;
        gestureTrail = gestureTrailEnabled;
    }

    public GestureTrails getGestureTrailsDrawingPreview() {
        return gestureTrails;
    }

    /** Whether the current keyboard takes a number row (the alphabet). */
    public boolean o() {
        Keyboard kb = getKeyboard();
        return kb == null || kb.isAlphabet();
    }

    /** Feedback is off while a finger drags (not tracked here). */
    public boolean isFeedbackDisabled() {
        return false;
    }

    /** Drops touches and panels. */
    public void resetKeyboardState() {
        j_2.d();
        b_();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getKeyboard() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                j_2.a(event.getPointerId(i)).a(event, keyDetector);
            }
        } else {
            j_2.a(event.getPointerId(event.getActionIndex())).a(event, keyDetector);
        }
        return true;
    }

    // ---- more keys ---------------------------------------------------------------------------

    /** Builds and shows the more keys of a key; returns the panel or null. */
    @Override
    public j a(Key key, l tracker) {
        if (key.e() == null) {
            return null;
        }
        Keyboard moreKeys = new MoreKeysKeyboard.a_2(getContext(), key, getKeyboard(), false, 0, 0, new Paint()).a();
        MoreKeysKeyboardView view = new MoreKeysKeyboardView(getContext(), null);
        view.setKeyboard(moreKeys);
        view.a(this, this, key.I() + key.G() / 2, key.J(), listener);
        return view;
    }

    /** A more keys panel opens. */
    public void a(j panel) {
        a();
        b_();
        if (moreKeysContainer == null && getParent() instanceof ViewGroup) {
            moreKeysContainer = (ViewGroup) getParent();
        }
        if (moreKeysContainer != null) {
            panel.a(moreKeysContainer);
        }
        moreKeysPanel = panel;
    }

    /** A more keys panel shows. */
    public boolean d() {
        return moreKeysPanel != null && moreKeysPanel.d();
    }

    /** Closes the more keys panel. */
    public void b_() {
        if (moreKeysPanel != null) {
            moreKeysPanel.c();
            moreKeysPanel = null;
        }
    }

    /** Dismisses key previews before a panel opens. */
    public void a() {
        h.removeCallbacksAndMessages(null);
    }

    // ---- drawing proxy -----------------------------------------------------------------------

    @Override
    public void a(Key key, boolean withPreview) {
        key.M();
        a(key);
        if (withPreview && keyPreviewEnabled && !key.j()) {
            // b(Key) has an empty body in this stub, so no preview popup ever appears; LatinIME's
            // main keyboard view shows a preview above the pressed key when previews are on.
            b(key);
        }
    }

    @Override
    public void b(Key key, boolean withAnimation) {
        key.N();
        a(key);
        if (key.j()) {
            return;
        }
        if (withAnimation) {
            d(key);
        } else {
            c(key);
        }
    }

    @Override
    public void a(int fadeOutDelay) {
    }

    @Override
    public void a(l tracker) {
    }

    @Override
    public void a(l tracker, boolean isOldestTracker) {
    }

    @Override
    public void b() {
    }

    /** Shows the preview of a key. */
    protected void b(Key key) {
    }

    /** Hides the preview of a key now. */
    protected void c(Key key) {
    }

    /** Hides the preview of a key after the delay. */
    protected void d(Key key) {
        h.a(key, keyPreviewDelay);
    }

    /** Hides a preview now (for the timers). */
    public void dismissKeyPreviewNow(Key key) {
        c(key);
    }
}
