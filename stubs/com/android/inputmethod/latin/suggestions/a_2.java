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
     * Shows the words in the word views (index in the tag); returns how many were shown.
     * A view that is a click listener gets the clicks.
     */
    public int a(Context context, SuggestedWords words, ViewGroup stripView, View listenerView) {
        int count = words == null ? 0 : Math.min(words.c(), wordViews.size());
        for (int i = 0; i < wordViews.size(); i++) {
            TextView view = wordViews.get(i);
            if (i < count) {
                view.setText(words.b(i));
                view.setTag(i);
                view.setVisibility(View.VISIBLE);
                if (listenerView instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) listenerView);
                }
            } else {
                view.setText("");
                view.setTag(null);
            }
        }
        return count;
    }

    /** Height left for the more suggestions panel. */
    public int a(int remainingHeight) {
        moreSuggestionsHeight = remainingHeight;
        return moreSuggestionsHeight;
    }
}
