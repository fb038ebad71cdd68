// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.common;

/** The points of a gesture (batch input): x, y, pointer id and time of each. */
public final class InputWord {
    private int[] xs = new int[16], ys = new int[16], ids = new int[16], times = new int[16];
    private int size;

    public void add(int x, int y, int pointerId, int time) {
        if (size == xs.length) {
            int n = size * 2;
            xs = java.util.Arrays.copyOf(xs, n);
            ys = java.util.Arrays.copyOf(ys, n);
            ids = java.util.Arrays.copyOf(ids, n);
            times = java.util.Arrays.copyOf(times, n);
        }
        xs[size] = x;
        ys[size] = y;
        ids[size] = pointerId;
        times[size] = time;
        size++;
    }

    public int getPointerSize() {
        return size;
    }

    public void reset() {
        size = 0;
    }
}
