package com.zenrelio.keyboard.inputmethod.views;

/**
 * The keyboard text sizes (in px) chosen by the user's font-size preference:
 * single letters, labels (multi-character keys), hint letters and the key preview.
 */
public class KeyboardTextSizes {

    private final float letterTextSize;
    private final float labelTextSize;
    private final float hintTextSize;
    private final float previewTextSize;

    public KeyboardTextSizes(int charKeySize, int labelKeySize, int halfCharKeySize, int previewSize) {
        this.letterTextSize = charKeySize;
        this.labelTextSize = labelKeySize;
        this.hintTextSize = halfCharKeySize;
        this.previewTextSize = previewSize;
    }

    public float getLetterTextSize() {
        return letterTextSize;
    }

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public float getHintTextSize() {
        return hintTextSize;
    }

    public float getPreviewTextSize() {
        return previewTextSize;
    }
}
