/*
 * Scroller whose scrolls always last the duration field, whatever duration the caller passes, so a
 * pager using it changes pages at one steady speed.
 */
package com.zenrelio.keyboard.app.setup;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    /**
     * Scroll length in milliseconds, used by both startScroll overloads.
     */
    private int duration = 800;//ms

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
