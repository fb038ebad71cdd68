// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.internal;

/** One more key of a long-press popup: its label and the code or text it sends. */
public final class ac {
    public final String a;
    public final int b;
    public final String c;

    public ac(String label, int code, String outputText) {
        this.a = label;
        this.b = code;
        this.c = outputText;
    }

    /** More keys that each type their label. */
    public static ac[] of(String... labels) {
        ac[] keys = new ac[labels.length];
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            boolean single = label.codePointCount(0, label.length()) == 1;
            keys[i] = new ac(label, single ? label.codePointAt(0) : -4, single ? null : label);
        }
        return keys;
    }
}
