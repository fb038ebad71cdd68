/*
 * Sets item insets for a grid RecyclerView, in one of two modes picked by the constructor used.
 * The first constructor sets uniform mode, where every item, headers included, gets the same left,
 * top and bottom inset. The second leaves uniformSpacing false and treats the first headerCount
 * adapter positions as headers with no inset. It then spaces the other items by column: outer
 * edges get full spacing or zero, depending on includeEdge, and inner sides get a quarter of the
 * spacing.
 */
package com.zenrelio.keyboard.api;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Left at 0 by the uniform constructor, so no positions are treated as headers there.
     */
    private int headerCount;
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    /**
     * Only the first constructor can set this; the header constructor always leaves it false.
     */
    private boolean uniformSpacing;

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean uniformSpacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.uniformSpacing = uniformSpacing;
    }

    public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Shifts adapter positions so the first non-header item is 0; header items get negative
        // values. For example, with headerCount 2, adapter position 2 becomes 0.
        int position = parent.getChildAdapterPosition(view) - headerCount; // item position

        if (uniformSpacing) {
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            // Header items, and views with no adapter position (-1), get no offset in column mode.
            if (position < 0) {
                return;
            }

            // For example, with spanCount 3, position 7 is in column 1, a middle column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // A single column is both column 0 and column spanCount-1, so it needs its own
                // branch to get full spacing on both sides.
                if (spanCount == 1) { // Single column
                    outRect.left = spacing;
                    outRect.right = spacing;

                    // item top
                    if (position < spanCount) { // if position is first item in first row
                        outRect.top = spacing;
                    } else {
                        // Integer division, so spacing 16 gives 4 and spacing 3 gives 0.
                        outRect.top = spacing / 4;
                    }

                    outRect.bottom = spacing / 4;
                } else {
                    // the left and right spacing changes based on the column
                    if (column == 0) {
                        // Neighbours each add a quarter, so two adjacent columns are spacing/2
                        // apart. With spacing 16, column 0's right 4 plus column 1's left 4 gives
                        // 8, while outer edges get the full 16.
                        outRect.left = spacing;
                        outRect.right = spacing / 4;
                    } else if (column == (spanCount - 1)) {
                        outRect.left = spacing / 4;
                        outRect.right = spacing;
                    } else {
                        outRect.left = spacing / 4;
                        outRect.right = spacing / 4;
                    }
                    // item top
                    if (position < spanCount) { // if position is first item in first row
                        outRect.top = spacing;
                    } else {
                        outRect.top = spacing / 4;
                    }

                    outRect.bottom = spacing / 4;
                }
            } else {
                // Without edges, the outer left and right sides are 0 and only inner gaps get
                // spacing/4.
                if (column == 0) {
                    outRect.left = 0;
                    outRect.right = spacing / 4;
                } else if (column == (spanCount - 1)) {
                    outRect.left = spacing / 4;
                    outRect.right = 0;
                } else {
                    outRect.left = spacing / 4;
                    outRect.right = spacing / 4;
                }

                // item top
                if (position < spanCount) { // if position is first item in first row
                    // No top inset on the first row in this mode, so the grid starts flush with
                    // the list's top.
                    outRect.top = 0;
                } else {
                    outRect.top = spacing / 4;
                }
                outRect.bottom = spacing / 4;
            }
        }
    }
}
