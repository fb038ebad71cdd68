// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A laid-out keyboard: its keys with their positions for one size. */
public class Keyboard {
    /** Which keyboard this is. */
    public static final class Id {
        /** The element id (see {@link d}). */
        public final int e;
        /** The keyboard mode, from the editor (see {@link d}). */
        public final int mode;

        public Id(int elementId, int mode) {
            this.e = elementId;
            this.mode = mode;
        }
    }

    public final Id a;
    public final KeyboardIconsSet q = new KeyboardIconsSet();
    public final int width;
    public final int height;
    public final int mostCommonKeyWidth;
    public final int mostCommonKeyHeight;
    private final List<Key> keys;

    public Keyboard(Id id, int width, int height, List<Key> keys, int keyWidth, int keyHeight) {
        this.a = id;
        this.width = width;
        this.height = height;
        this.keys = Collections.unmodifiableList(new ArrayList<>(keys));
        this.mostCommonKeyWidth = keyWidth;
        this.mostCommonKeyHeight = keyHeight;
    }

    /** All keys, top row first. */
    public List<Key> b() {
        return keys;
    }

    /** The first key with this code, or null. */
    public Key b(int code) {
        for (Key key : keys) {
            if (key.b() == code && !key.f()) {
                return key;
            }
        }
        return null;
    }

    /** The key under (x, y), or the nearest one within half a key; null if none. */
    public Key a(int x, int y) {
        Key nearest = null;
        int best = Integer.MAX_VALUE;
        for (Key key : keys) {
            if (key.f()) {
                continue;
            }
            if (key.contains(x, y)) {
                return key;
            }
            int dist = key.distanceSquared(x, y);
            if (dist < best) {
                best = dist;
                nearest = key;
            }
        }
        int limit = mostCommonKeyHeight / 2;
        return best <= limit * limit ? nearest : null;
    }

    /** An alphabet keyboard (lower, shifted or locked). */
    public boolean isAlphabet() {
        return a.e <= d.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED;
    }
}
