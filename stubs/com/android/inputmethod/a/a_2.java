// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.a;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/** Accessibility state of the device. */
public final class a_2 {
    private static AccessibilityManager manager;

    private a_2() { }

    /** Reads the accessibility manager once. */
    public static void a(Context context) {
        if (manager == null) {
            manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
    }

    public static boolean isTouchExplorationEnabled() {
        return manager != null && manager.isTouchExplorationEnabled();
    }
}
