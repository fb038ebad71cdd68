package com.zenrelio.keyboard.inputmethod.listeners;

/**
 * Interface for listening to setting changes.
 */
public interface SettingChangeListener {
    /**
     * Called when closed.
     */
    void onClose();

    /**
     * Called when cancelled.
     */
    void onCancel();

    /**
     * Called when a value is selected.
     *
     * @param selectedIndex selected value index.
     */
    void onValueSelected(int selectedIndex);

    /**
     * Called when text is selected.
     *
     * @param text selected text string.
     */
    void onTextSelected(String text);

    /**
     * Called when scale changed.
     *
     * @param scale updated scale.
     */
    void onScaleChanged(float scale);
}
