// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/** Places views inside a preview container. */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() { }

    /** Layout params of the container's kind with this size. */
    public static ViewGroup.MarginLayoutParams newLayoutParam(ViewGroup placer, int width, int height) {
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        }
        if (placer instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        }
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    /** Puts a view at (x, y) with this size through its margins. */
    public static void placeViewAt(View view, int x, int y, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.width = w;
            mlp.height = h;
            mlp.setMargins(x, y, 0, 0);
            view.setLayoutParams(mlp);
        }
    }
}
