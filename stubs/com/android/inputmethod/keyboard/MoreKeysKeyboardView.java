// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenrelio.keyboard.themes.KeyboardThemeResources;

/** The view of a long-press panel; the finger that opened it selects and types a more key. */
public class MoreKeysKeyboardView extends g implements j {
    private h controller;
    private KeyboardActionListener listener = KeyboardActionListener.a;
    private View parentView;
    private int originX, originY;
    private Key selected;
    private KeyboardThemeResources theme;
    private Typeface typeface = Typeface.DEFAULT;
    private Object textSizes;

    public MoreKeysKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreKeysKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface != null ? typeface : Typeface.DEFAULT;
        getKeyDrawParams().a = this.typeface;
        invalidate();
    }

    /** The app's text sizes (kept for the app's drawing). */
    public void setKeyboardTextSizes(Object sizes) {
        this.textSizes = sizes;
        invalidate();
    }

    /**
     * Opens the panel above (x, y) of the parent view, centred on x; the controller shows it
     * and keys go to the listener.
     */
    public void a(View parent, h controller, int x, int y, KeyboardActionListener listener) {
        this.parentView = parent;
        this.controller = controller;
        this.listener = listener != null ? listener : KeyboardActionListener.a;
        Keyboard kb = getKeyboard();
        int width = kb != null ? kb.width : 0;
        int height = kb != null ? kb.height : 0;
        int left = x - width / 2;
        if (parent.getWidth() > 0) {
            left = Math.max(0, Math.min(left, parent.getWidth() - width));
        }
        originX = left;
        originY = y - height;
        selected = null;
        controller.a(this);
    }

    @Override
    public void a(ViewGroup parent) {
        if (getParent() == null) {
            parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int[] parentLoc = new int[2];
        int[] containerLoc = new int[2];
        if (parentView != null) {
            parentView.getLocationInWindow(parentLoc);
        }
        parent.getLocationInWindow(containerLoc);
        setX(parentLoc[0] - containerLoc[0] + originX);
        setY(parentLoc[1] - containerLoc[1] + originY);
    }

    @Override
    public boolean d() {
        return getParent() != null;
    }

    @Override
    public void c() {
        if (selected != null) {
            selected.N();
            selected = null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void onMoveEvent(int x, int y) {
        Key key = keyAt(x, y);
        if (key != selected) {
            if (selected != null) {
                selected.N();
            }
            selected = key;
            if (key != null) {
                key.M();
            }
            invalidate();
        }
    }

    @Override
    public void onUpEvent(int x, int y) {
        Key key = keyAt(x, y);
        if (key == null) {
            key = selected;
        }
        if (key != null) {
            if (key.b() == Key.CODE_OUTPUT_TEXT && key.getOutputText() != null) {
                listener.a(key.getOutputText());
            } else {
                listener.a(key.b(), -1, -1, false);
            }
            listener.a(key.b(), false);
        }
        if (controller != null) {
            controller.b_();
        } else {
            c();
        }
    }

    /** The more key at (x, y) of the parent view; the panel's row extends left and right. */
    private Key keyAt(int x, int y) {
        Keyboard kb = getKeyboard();
        if (kb == null) {
            return null;
        }
        int px = Math.max(0, Math.min(x - originX, kb.width - 1));
        int py = Math.max(0, Math.min(y - originY, kb.height - 1));
        return kb.a(px, py);
    }
}
