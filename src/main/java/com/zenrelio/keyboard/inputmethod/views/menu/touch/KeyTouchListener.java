/*
 * Turns touches on a single view into calls on a KeyboardActionListener with code -5, and toggles
 * the view's pressed state. Down triggers the press call, and up or cancel triggers the release
 * calls. A move that leaves the view's bounds only clears its background. The listener starts as
 * KeyboardActionListener.a until setActionListener replaces it.
 */
package com.zenrelio.keyboard.inputmethod.views.menu.touch;

import android.view.MotionEvent;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardActionListener;

public class KeyTouchListener implements android.view.View.OnTouchListener {

    private KeyboardActionListener actionListener = KeyboardActionListener.a;
    
    public void setActionListener(KeyboardActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPress(view);
                // Returning true on ACTION_DOWN is what keeps the later move and up events coming
                // to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease(view);
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // For a view 100 pixels wide, x = -3 or x = 120 counts as outside.
                if (x < 0 || view.getWidth() < x || y < 0 || view.getHeight() < y) {
                    onCancel(view);
                }
                return true;
        }
        return false;
    }

    private void onPress(View view) {
        actionListener.a(-5, 0, true);
        view.setPressed(true);
    }

    private void onRelease(View view) {
        // Release makes two listener calls in this order, then clears the pressed state.
        actionListener.a(-5, -1, -1, false);
        actionListener.a(-5, false);
        view.setPressed(false);
    }

    private void onCancel(View view) {
        view.setBackgroundColor(0x00000000);
    }
}
