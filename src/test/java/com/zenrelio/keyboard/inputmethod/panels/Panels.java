package com.zenrelio.keyboard.inputmethod.panels;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenrelio.keyboard.testing.KeyboardDriver;

/** What the panels' tests share: the keyboard's window on screen, and finding the views shown. */
final class Panels {

    /** Puts the keyboard's window on screen, as Android does when the keyboard shows (pagers fill only then). */
    static KeyboardDriver start() {
        KeyboardDriver keyboard = KeyboardDriver.start();
        // Attaching the decor view lets it be laid out and measured; without it the panels' pagers
        // stay empty.
        keyboard.activity.getWindowManager().addView(keyboard.service.getWindow().getWindow().getDecorView(),
                new WindowManager.LayoutParams());
        keyboard.layOut();
        return keyboard;
    }

    /** The first visible view with this id under view, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, int id) {
        // An invisible view hides its whole subtree, so a matching view under a hidden parent is
        // never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            // This is a depth-first search in child order, so the first match in layout order
            // wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
