// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin;

/** The engine's resource ids. */
public final class o {
    private o() { }

    /** Attribute arrays of the engine's views (none are read: defaults apply). */
    public static final class j {
        private j() { }

        /**
         * Attributes of the main keyboard view: 48 framework attributes that views and themes never
         * set (the manifest ones below android:colorForeground, ascending), so every index reads its default.
         */
        public static final int[] MainKeyboardView = new int[48];

        static {
            for (int i = 0; i < MainKeyboardView.length; i++) {
                MainKeyboardView[i] = 0x01010000 + i;
            }
        }
    }
}
