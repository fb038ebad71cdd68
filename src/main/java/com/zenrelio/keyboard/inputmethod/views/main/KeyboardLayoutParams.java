/*
 * Holds keyboard layout settings: an EditorInfo, a layout spec of type s, and flags for
 * candidates, input and voice. The settings are read-only after construction and are assembled
 * through the nested Builder. Builder fields start at Java defaults, so any property that is never
 * set comes out null or false.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.s;

public class KeyboardLayoutParams {

    private final EditorInfo editorInfo;
    private final s layoutSpec;
    private final int keyboardMode;
    private final boolean allowsCandidates;
    private final boolean inputEnabled;
    private final boolean voiceEnabled;

    /**
     * The constructor is private, so the nested Builder is the only way to create an instance.
     */
    private KeyboardLayoutParams(EditorInfo editorInfo, s layoutSpec, int keyboardMode, boolean allowsCandidates,
                                 boolean inputEnabled, boolean voiceEnabled) {
        this.editorInfo = editorInfo;
        this.layoutSpec = layoutSpec;
        this.keyboardMode = keyboardMode;
        this.allowsCandidates = allowsCandidates;
        this.inputEnabled = inputEnabled;
        this.voiceEnabled = voiceEnabled;
    }

    public EditorInfo getEditorInfo() {
        return editorInfo;
    }

    public s getLayoutSpec() {
        return layoutSpec;
    }

    public boolean isAllowsCandidates() {
        return allowsCandidates;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * Each setter stores its value and returns this for chaining, with no validation.
     */
    public static class Builder {

        private EditorInfo editorInfo;
        private s layoutSpec;
        private int keyboardMode;
        private boolean allowsCandidates;
        private boolean inputEnabled;
        private boolean voiceEnabled;

        /**
         * Each call creates a new instance from the current values, so the builder can be reused.
         * Later setter calls do not change instances already built, although object references
         * such as the EditorInfo are shared, not copied.
         */
        public KeyboardLayoutParams build() {
            return new KeyboardLayoutParams(editorInfo, layoutSpec, keyboardMode, allowsCandidates,
                    inputEnabled, voiceEnabled);
        }

        public Builder setEditorInfo(EditorInfo editorInfo) {
            this.editorInfo = editorInfo;
            return this;
        }

        public Builder setLayoutSpec(s layoutSpec) {
            this.layoutSpec = layoutSpec;
            return this;
        }

        public Builder setInputEnabled(boolean inputEnabled) {
            this.inputEnabled = inputEnabled;
            return this;
        }

        public Builder setAllowsCandidates(boolean allowsCandidates) {
            this.allowsCandidates = allowsCandidates;
            return this;
        }

        public Builder setVoiceEnabled(boolean voiceEnabled) {
            this.voiceEnabled = voiceEnabled;
            return this;
        }

    }

}
