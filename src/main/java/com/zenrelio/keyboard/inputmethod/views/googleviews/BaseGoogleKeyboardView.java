/*
 * Keyboard panel base: a RelativeLayout that keeps one Listener, which subclasses read through
 * getListener to report events upward. The Listener adds to TextLinkListener a callback that
 * receives the chosen source and target language names. getListener returns null until setListener
 * has been called.
 */
package com.zenrelio.keyboard.inputmethod.views.googleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenrelio.keyboard.inputmethod.listeners.TextLinkListener;

public class BaseGoogleKeyboardView extends RelativeLayout {
    private Listener listener;

    public BaseGoogleKeyboardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGoogleKeyboardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    protected Listener getListener() {
        return listener;
    }

    public interface Listener extends TextLinkListener {
        void onLanguagesSelected(String from, String to);
    }
}
