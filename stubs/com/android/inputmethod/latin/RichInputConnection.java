// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/** The editor's InputConnection as the service sees it now (it may be redirected). */
public class RichInputConnection {
    private final InputMethodService service;
    /** Input goes to a field inside the keyboard (a search field). */
    public boolean a;

    public RichInputConnection(InputMethodService service) {
        this.service = service;
    }

    /** The current connection, or null. */
    public InputConnection get() {
        return service.getCurrentInputConnection();
    }

    public EditorInfo editorInfo() {
        return service.getCurrentInputEditorInfo();
    }

    /** Ends a redirection: finishes composing on the field. */
    public void f() {
        a = false;
        InputConnection ic = get();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /** Reads the editor again after a redirection (nothing is cached). */
    public void o() {
    }

    /** Something before the cursor or a selection can be deleted. */
    public boolean canDeleteCharacters() {
        InputConnection ic = get();
        if (ic == null) {
            return false;
        }
        CharSequence selected = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            return true;
        }
        CharSequence before = ic.getTextBeforeCursor(1, 0);
        return !TextUtils.isEmpty(before);
    }

    public CharSequence textBefore(int n) {
        InputConnection ic = get();
        return ic == null ? null : ic.getTextBeforeCursor(n, 0);
    }

    /** Sends a key event (arrow keys of the keyboard's arrow row) to the editor. */
    public void sendKeyEvent(KeyEvent event) {
        InputConnection ic = get();
        if (ic != null) {
            ic.sendKeyEvent(event);
        }
    }
}
