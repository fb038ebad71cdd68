// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.inputmethod.latin.SuggestedWords;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

/** The panel of more suggestions opened from the strip. */
public class MoreSuggestionsView extends g {
    private boolean modal;
    private int originX, originY;
    private KeyboardThemeResources theme;
    private Object textSizes;
    private SuggestedWords words;
    private SuggestionStripView.Listener listener;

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

    /** The panel's words, laid out as keys whose codes are their indexes in words. */
    public void setKeyboard(Keyboard keyboard, SuggestedWords words) {
        this.words = words;
        setKeyboard(keyboard);
    }

    /** Shows the panel at (x, y) of a parent; a word picked in it goes to the listener. */
    public void showAt(ViewGroup parent, int x, int y, SuggestionStripView.Listener listener) {
        this.listener = listener;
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

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me.getActionMasked() == MotionEvent.ACTION_UP) {
            pick((int) me.getX(), (int) me.getY());
        }
        return true;
    }

    /** A finger slid from the strip: the word it leaves the panel on is picked. */
    @Override
    public boolean onHoverEvent(MotionEvent me) {
        if (me.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
            pick((int) me.getX(), (int) me.getY());
        }
        return true;
    }

    private void pick(int x, int y) {
        Key key = getKeyboard() == null ? null : getKeyboard().a(x, y);
        if (key != null && words != null && key.b() < words.c() && listener != null) {
            SuggestionStripView.Listener picked = listener;
            b();
            picked.a(words.c(key.b()));
        }
    }
}
