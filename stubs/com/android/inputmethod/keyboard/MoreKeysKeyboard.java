// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Paint;

import com.android.inputmethod.keyboard.internal.ac;

import java.util.ArrayList;
import java.util.List;

/** The keyboard of a long-press panel: the more keys of one key in rows. */
public final class MoreKeysKeyboard {
    /** The element id of more keys keyboards. */
    public static final int ELEMENT_MORE_KEYS = 28;
    private static final int MAX_COLUMNS = 8;

    private MoreKeysKeyboard() { }

    /** Lays out the more keys of a parent key, each as large as the parent key. */
    public static class a_2 {
        private final Key parentKey;
        private final Keyboard parentKeyboard;
        private final Paint paint;

        public a_2(Context context, Key parentKey, Keyboard parentKeyboard, boolean singleMoreKeyWithPreview,
                int keyPreviewVisibleWidth, int keyPreviewVisibleHeight, Paint paint) {
            this.parentKey = parentKey;
            this.parentKeyboard = parentKeyboard;
            this.paint = paint;
        }

        public Keyboard a() {
            ac[] moreKeys = parentKey.e();
            int count = moreKeys == null ? 0 : moreKeys.length;
            int columns = Math.max(1, Math.min(count, MAX_COLUMNS));
            int rows = count == 0 ? 1 : (count + columns - 1) / columns;
            int keyWidth = Math.max(parentKey.G(), 1);
            int keyHeight = Math.max(parentKey.H(), 1);
            if (paint != null && moreKeys != null) {
                for (ac spec : moreKeys) {
                    keyWidth = Math.max(keyWidth, (int) paint.measureText(spec.a) + keyHeight / 3);
                }
            }
            List<Key> keys = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ac spec = moreKeys[i];
                int row = i / columns;
                int col = i % columns;
                keys.add(new Key(spec.b, spec.a, null, spec.c, 0, col * keyWidth, (rows - 1 - row) * keyHeight,
                        keyWidth, keyHeight, null, false));
            }
            int mode = parentKeyboard != null ? parentKeyboard.a.mode : d.MODE_TEXT;
            return new Keyboard(new Keyboard.Id(ELEMENT_MORE_KEYS, mode), columns * keyWidth, rows * keyHeight,
                    keys, keyWidth, keyHeight);
        }
    }
}
