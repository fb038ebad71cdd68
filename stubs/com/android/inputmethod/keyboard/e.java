// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.internal.y;
import com.android.inputmethod.latin.l;
import com.android.inputmethod.latin.r;
import com.android.inputmethod.latin.s;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;

/**
 * Switches keyboards: it builds the keyboard set for the editor, keeps the {@link y} state and
 * shows the keyboard the state asks for. Subclasses supply the views.
 */
public class e implements y.b {
    /** The input method manager helper. */
    protected final r a;
    private final l service;
    private final y state;
    private h mainView;
    private d layoutSet;
    private int elementId = d.ELEMENT_ALPHABET;

    public e(l service) {
        this.service = service;
        this.a = service.l_2; // the service's: a subtype switch reaches the keyboards
        this.state = new y(this);
    }

    /** The context for the keyboard views. */
    public Context q() {
        return service;
    }

    /** The current subtype. */
    public s r() {
        return a.getCurrentSubtype();
    }

    /** The main keyboard view. */
    public h s() {
        return mainView;
    }

    /** The suggestion strip, or null. */
    public SuggestionStripView t() {
        return null;
    }

    /** The second strip (search box), or null. */
    public SuggestionStripView u() {
        return null;
    }

    /** The keyboard state. */
    public y x() {
        return state;
    }

    /** Creates the input view: here a plain main keyboard view. */
    public View a(boolean hardwareAcceleratedDrawingEnabled) {
        mainView = new h(service, null, 0);
        mainView.setKeyboardActionListener(service);
        return mainView;
    }

    /** Loads the keyboards for an editor and starts the state. */
    public void a(EditorInfo editorInfo, com.android.inputmethod.latin.d.b settings, int autoCapsFlags,
            int recapitalizeMode) {
        h view = s();
        if (view != null) {
            int width = view.getWidth() > 0 ? view.getWidth()
                    : com.android.inputmethod.latin.utils.r.a(q().getResources());
            int height = view.getHeight() > 0 ? view.getHeight()
                    : q().getResources().getDisplayMetrics().heightPixels / 3;
            layoutSet = new d.a_2(q(), editorInfo).a(width, height).a(r())
                    .a(service.t()).b(settings == null || settings.k).c(settings != null && settings.z_2).a();
        }
        x().a(autoCapsFlags, recapitalizeMode);
    }

    /** Saves the state to restore it on the next load. */
    public void a() {
        x().a();
    }

    /** Shows the keyboard with this element id. */
    protected void a(int elementId) {
        h view = s();
        d set = w();
        if (view != null && set != null) {
            view.setKeyboard(set.a(elementId));
        }
    }

    /** Back to the alphabet keyboard: the state resets to it and shows it (a panel closes); the emoji keyboard stays until the state leaves it. */
    public void d() {
        if (!x().b) {
            x().onResetKeyboardStateToAlphabet(service.currentAutoCaps(), 0);
        }
    }

    /** The keyboard set of the current editor. */
    protected d w() {
        return layoutSet;
    }

    /** The emoji keyboard shows. */
    protected boolean v() {
        return x().b;
    }

    /** The element id showing now. */
    public int getElementId() {
        return elementId;
    }

    // ---- y.b ---------------------------------------------------------------------------------

    @Override
    public void switchToElement(int id) {
        elementId = id;
        a(id);
    }

    @Override
    public void switchToEmoji() {
        // This stub only records the id; LatinIME's keyboard switcher also hides the main keyboard
        // view and shows the emoji palettes.
        elementId = d.ELEMENT_EMOJI;
    }

    // ---- events from the service -------------------------------------------------------------

    public void onPressKey(int code) {
    }

    public void onReleaseKey(int code) {
    }

    /** A code was typed; autoCapsFlags is the caps mode after it. */
    public void onCodeInput(int code, int autoCapsFlags) {
        x().onCodeInput(code, autoCapsFlags);
    }

    /** The cursor or text changed: auto-caps may shift the alphabet. */
    public void requestUpdatingShiftState(int autoCapsFlags) {
        x().onUpdateShiftState(autoCapsFlags);
    }
}
