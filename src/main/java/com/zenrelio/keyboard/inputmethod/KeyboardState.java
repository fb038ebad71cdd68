package com.zenrelio.keyboard.inputmethod;

import com.zenrelio.keyboard.inputmethod.views.menu.NewRedrawMenuKeyboardView;

/**
 * Keyboard state kept across keyboard views: the menu page that shows last.
 */
public class KeyboardState {

    /** The menu page selected last in the menu keyboard. */
    public static NewRedrawMenuKeyboardView.Page menuPage;
}
