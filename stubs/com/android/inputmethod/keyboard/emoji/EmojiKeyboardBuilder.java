// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard.emoji;

import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/** Sizes of an emoji or sticker panel from the screen. */
public class EmojiKeyboardBuilder {
    private final int keyHeight;
    private final int pagerHeight;

    public EmojiKeyboardBuilder(Resources res) {
        int height = res.getDisplayMetrics().heightPixels / 3;
        keyHeight = Math.max(height / 5, 1);
        pagerHeight = keyHeight * 4;
    }

    /** The height of one key row. */
    public int getKeyHeight() {
        return keyHeight;
    }

    /** Gives the pager its height. */
    public void setPager(ViewPager pager) {
        ViewGroup.LayoutParams lp = pager.getLayoutParams();
        if (lp != null) {
            lp.height = pagerHeight;
            pager.setLayoutParams(lp);
        }
    }
}
