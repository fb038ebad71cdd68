// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenrelio.keyboard.themes.KeyboardThemeResources;

/** The panel of more suggestions opened from the strip. */
public class MoreSuggestionsView extends g {
    private boolean modal;
    private int originX, originY;
    private KeyboardThemeResources theme;
    private Object textSizes;

    public MoreSuggestionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreSuggestionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.theme = theme;
        invalidate();
    }

    /** The app's text sizes. */
    public void setKeyboardTextSizes(Object sizes) {
        this.textSizes = sizes;
        invalidate();
    }

    /** Shows the panel at (x, y) of a parent. */
    public void showAt(ViewGroup parent, int x, int y) {
        originX = x;
        originY = y;
        if (getParent() == null) {
            parent.addView(this);
        }
        setX(x);
        setY(y);
    }

    /** The panel shows. */
    public boolean d() {
        return getParent() != null;
    }

    /** Closes the panel. */
    public void b() {
        modal = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /** An x of the parent in the panel's coordinates. */
    public int a(int x) {
        return x - originX;
    }

    /** A y of the parent in the panel's coordinates. */
    public int b(int y) {
        return y - originY;
    }

    /** The panel keeps touches until closed. */
    public boolean f() {
        return modal;
    }

    /** Makes the panel modal. */
    public void e() {
        modal = true;
    }
}
