/*
 * Mutable holder of four ints that ChartView2 reads while drawing: count is the index of the
 * selected point, and the other three give the selected segment's end x, its end y and its ring
 * alpha, in that order.
 */
package com.zenrelio.keyboard.typing.skills.view.selection;

public class Selection {

    private int selectedIndex;

    private int startIndex;

    private int endIndex;

    /**
     * Drawing starts at index 0, so any negative value other than -1 draws no points.
     */
    private int count;


    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
