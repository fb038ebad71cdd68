// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;

import com.android.inputmethod.latin.SuggestedWords;

import java.util.ArrayList;
import java.util.List;

/** More suggestions. */
public final class k {
    private k() { }

    /** Prepares the more suggestions panel of a strip. */
    public static class a_2 {
        private final Context context;
        private final MoreSuggestionsView view;

        public a_2(Context context, MoreSuggestionsView view) {
            this.context = context;
            this.view = view;
        }

        public MoreSuggestionsView getView() {
            return view;
        }

        /** Lays the words from index start on into the panel, three to a row of this width and height. */
        public Keyboard a(SuggestedWords words, int start, int width, int rowHeight) {
            int keyWidth = Math.max(width / 3, 1);
            List<Key> keys = new ArrayList<>();
            for (int i = start; i < words.c(); i++) {
                int n = i - start;
                keys.add(new Key(i, words.b(i), null, words.b(i), 0, n % 3 * keyWidth, n / 3 * rowHeight,
                        keyWidth, rowHeight, null, false));
            }
            Keyboard keyboard = new Keyboard(new Keyboard.Id(MoreKeysKeyboard.ELEMENT_MORE_KEYS, d.MODE_TEXT),
                    3 * keyWidth, (keys.size() + 2) / 3 * rowHeight, keys, keyWidth, rowHeight);
            view.setKeyboard(keyboard, words);
            return keyboard;
        }
    }
}
