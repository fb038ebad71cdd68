/*
 * Gives keyboard input handlers a common base that holds the owning input method service and
 * supplies default bodies for lifecycle, suggestion, inset, selection and menu hooks and for the
 * keyboard action listener callbacks declared here. Subclasses override just the hooks they need.
 * Every default here does nothing, returns null or returns false, so a hook that is not overridden
 * has no effect.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.common.InputWord;
import com.android.inputmethod.latin.SuggestedWords;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;

public abstract class BaseInputHandler implements KeyboardActionListener
{
    /**
     * Set once in the constructor; both getters return this same instance.
     */
    private final RedrawInputMethodService service;

    public BaseInputHandler(RedrawInputMethodService service)
    {
        this.service = service;
    }

    // ? PUBLIC EVENTS
    public void onInit() {}

    public void onDestroy() {}

    @SuppressWarnings("EmptyMethod")
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {}

    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {}

    /**
     * Null here means the handler offers no suggestions unless a subclass overrides this.
     */
    public SuggestedWords getSuggestions() {
        return null;
    }

    public void onSuggestionStrip(SuggestedWords.SuggestedWordInfo strip) {}

    public void setupInputView(RedrawInputView inputView) {}

    public void onReset() {}

    /**
     * Returning false reports the request as not handled, and this default never runs onComplete.
     */
    public boolean handleSuggestionRequest(SuggestedWords suggestions, Runnable onComplete)
    {
        return false;
    }

    public void onTextTyped(String pressedChars) {}

    public void computeInsets(InputMethodService.Insets outInsets) {}

    public void onSelectionChanged() {}

    public void onMenuToggled(boolean visible) {}


    // Getters

    public Context getContext2() {
        // The service doubles as the Context because an InputMethodService is a Context.
        return service;
    }

    public RedrawInputMethodService getService() {
        return service;
    }

    public boolean shouldShowTranslate() {
        return false;
    }


    // ? KeyboardActionListener

    @Override
    public void a(int pressedCharCode, int x, int y, boolean isRepeated) {}

    @Override
    public void a(int pressedCharCode, int x, boolean isRepeated) {}

    @Override
    public void a(int pressedCharCode, boolean isRepeated) {}

    @Override
    public void a(String pressedChars) {}

    @Override
    public boolean a(int code)
    {
        return false;
    }

    @Override
    public void b(InputWord pointers) {}

    @Override
    public void a(InputWord pointers) {}

    @Override
    public void b() {}

    @Override
    public void a() {}

    @Override
    public void d() {}

    @Override
    public void c() {}

}
