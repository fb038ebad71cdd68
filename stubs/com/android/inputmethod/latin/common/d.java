// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.common;

/** Coordinates kept as an int[2] {x, y}. */
public final class d {
    private d() { }

    /** A new {x, y} pair. */
    public static int[] a() {
        return new int[2];
    }

    /** The x of a pair. */
    public static int a(int[] coords) {
        return coords[0];
    }

    /** The y of a pair. */
    public static int b(int[] coords) {
        return coords[1];
    }
}
