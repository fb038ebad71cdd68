/*
 * Connects the search strip to the response view: setupInputView keeps the input view and
 * registers this handler as the strip's click listener. A submitted query is then passed to the
 * response view's update, after the keyboard holder is told that a toggle started. setupInputView
 * must run before any submit, since inputView is unset until then. Toggling the menu calls
 * bindInput with null for both arguments, and the remaining overrides only call the base class.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.view.inputmethod.EditorInfo;

import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;
import com.zenrelio.keyboard.inputmethod.views.main.GoogleCustomSearchStripView;

public class GoogleSearchHandler extends BaseInputHandler implements
        GoogleCustomSearchStripView.SearchClickListener {

    private final RedrawInputMethodService inputMethodService;
    private RedrawInputView inputView;

    public GoogleSearchHandler(RedrawInputMethodService service) {
        super(service);
        this.inputMethodService = service;
    }

    @Override
    public void setupInputView(RedrawInputView inputView) {
        this.inputView = inputView;

        this.inputView.getGoogleCustomSearchView()
                .setSearchClickListener(this);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
    }

    @Override
    public void onMenuToggled(boolean active) {
        getService().bindInput(null, null);
    }

    @Override
    public void a(int x, int y, int repeat, boolean accents) {
        super.a(x, y, repeat, accents);
    }

    @Override
    public void onTextTyped(String x) {
        super.onTextTyped(x);
    }

    @Override
    public void onSearchSubmitted(String x) {
        getService().getKeyboardHolder().onToggleStarted();
        inputView.getGoogleCustomResponseView()
                .update(x);
    }
}
