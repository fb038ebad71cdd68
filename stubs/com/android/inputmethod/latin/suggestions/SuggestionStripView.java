// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SuggestedWords;

/** The strip above the keyboard that shows suggested words; a pick goes to the listener. */
public class SuggestionStripView extends RelativeLayout {
    /** Receives a picked suggestion. */
    public interface Listener {
        void a(SuggestedWords.SuggestedWordInfo info);
    }

    private static final Listener NO_LISTENER = new Listener() {
        @Override
        public void a(SuggestedWords.SuggestedWordInfo info) {
        }
    };

    private Listener listener = NO_LISTENER;
    private SuggestedWords suggestedWords = SuggestedWords.e();

    public SuggestionStripView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(Listener listener) {
        this.listener = listener != null ? listener : NO_LISTENER;
    }

    public Listener getListener() {
        return listener;
    }

    /** Shows these words. */
    public void a(SuggestedWords words, boolean isRtlLanguage, boolean isMoreSuggestionsOpen) {
        suggestedWords = words != null ? words : SuggestedWords.e();
    }

    /** The window shows again: start from an empty strip. */
    public void f() {
        a(SuggestedWords.e(), false, false);
    }

    /** The input view finished: clear the strip. */
    public void r() {
        a(SuggestedWords.e(), false, false);
    }

    /** A panel closed: the strip shows again. */
    public void k() {
        setVisibility(VISIBLE);
    }

    /** The more suggestions panel shows. */
    public boolean s() {
        return false;
    }

    /** Closes the more suggestions panel. */
    public void g() {
    }

    /** A search in the strip ended. */
    public void u() {
    }

    /** An edit in the strip ended. */
    public void v() {
    }

    /** The search box mode ended. */
    public void c() {
    }

    /** The words shown now. */
    public SuggestedWords getSuggestedWords() {
        return suggestedWords;
    }
}
