/*
 * Keeps the input view's typeface in line with FontManager: the typeface is applied on every input
 * start and whenever a listener event reports a font change. needsTypefaceUpdate starts as true
 * and records a change that arrived while no input view existed.
 */
package com.zenrelio.keyboard.inputmethod.handlers;

import android.view.inputmethod.EditorInfo;

import com.zenrelio.keyboard.font.FontManager;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.RedrawInputView;

public class TypefaceHandler extends BaseInputHandler implements FontManager.FontListener {

    private boolean needsTypefaceUpdate = true;

    public TypefaceHandler(RedrawInputMethodService service) {
        super(service);
    }

    @Override
    public void onInit() {
        FontManager.getInstance().addListener(this);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        applyTypeface(true);
    }

    @Override
    public void onFontChanged(boolean fontChanged, int fontSize, int fontStyle) {
        applyTypeface(fontChanged);
    }

    private RedrawInputView getInputView() {
        return getService().getKeyboardHolder().getInputView();
    }

    /**
     * With no view and fontChanged true, the flag is set, so the next call that finds a view
     * applies the font even if fontChanged is then false; with the flag clear, an event with
     * fontChanged false does nothing.
     */
    private void applyTypeface(boolean fontChanged) {
        boolean applied = false;
        RedrawInputView input = getInputView();
        if (input != null && (needsTypefaceUpdate || fontChanged)) {
            input.setTypeface(FontManager.getInstance().getTypeface());
            needsTypefaceUpdate = false;
            applied = true;
        }
        // No view yet: apply the changed font once one is available
        if (!applied && fontChanged) {
            needsTypefaceUpdate = true;
        }
    }
}
