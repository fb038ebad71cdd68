// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Categories of a panel: one page and one tab each. */
public class CategoryAdapter {
    private final Context context;
    private final int count;

    public CategoryAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    /** The page of a category. */
    public int getPagePosition(int category) {
        return Math.max(0, Math.min(category, count - 1));
    }

    /** One tab view per category, from a layout. */
    public List<View> createTabViews(int layoutRes) {
        List<View> tabs = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < count; i++) {
            tabs.add(inflater.inflate(layoutRes, null));
        }
        return tabs;
    }

    /** The page of a tab. */
    public int getPagePositionForTab(int tab) {
        return getPagePosition(tab);
    }
}
