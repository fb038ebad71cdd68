// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.android.inputmethod.latin.SuggestedWords;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;

/** Puts suggested words into the strip's word views; a click on one goes to the listener view. */
public class a_2 {
    /** Words shown in the strip; the rest go to the more suggestions panel. */
    private static final int WORDS_IN_STRIP = 3;
    private final ArrayList<HorizontalScrollView> scrollViews;
    private final ArrayList<View> dividers;
    private final ArrayList<TextView> wordViews;
    private KeyboardThemeResources theme;
    private int moreSuggestionsHeight;

    public a_2(Context context, AttributeSet attrs, int defStyle, ArrayList<HorizontalScrollView> scrollViews,
            ArrayList<View> dividers, ArrayList<TextView> wordViews) {
        this.scrollViews = scrollViews != null ? scrollViews : new ArrayList<HorizontalScrollView>();
        this.dividers = dividers != null ? dividers : new ArrayList<View>();
        this.wordViews = wordViews != null ? wordViews : new ArrayList<TextView>();
    }

    public void a(KeyboardThemeResources theme) {
        this.theme = theme;
    }

    /**
     * Puts the words, at most one per word view (the text view inside each scroll view), into the
     * strip with a divider between two; the index is the view's tag. Returns how many were shown.
     */
    public int a(Context context, SuggestedWords words, ViewGroup stripView, View listenerView) {
        int count = words == null ? 0 : Math.min(words.c(), Math.min(WORDS_IN_STRIP, scrollViews.size()));
        for (int i = 0; i < count; i++) {
            HorizontalScrollView scrollView = scrollViews.get(i);
            TextView view = (TextView) scrollView.getChildAt(0);
            view.setText(words.b(i));
            view.setTag(i);
            view.setVisibility(View.VISIBLE);
            if (i > 0 && i - 1 < dividers.size()) {
                detach(dividers.get(i - 1));
                stripView.addView(dividers.get(i - 1));
            }
            detach(scrollView);
            stripView.addView(scrollView, new android.widget.LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        return count;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Height left for the more suggestions panel. */
    public int a(int remainingHeight) {
        moreSuggestionsHeight = remainingHeight;
        return moreSuggestionsHeight;
    }
}
