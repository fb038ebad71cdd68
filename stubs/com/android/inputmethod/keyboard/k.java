// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;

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
    }
}
