/*
 * Holds the four pixel edges of a single chart bar as plain mutable coordinates, with no check
 * that left stays below right or top below bottom.
 */
package com.zenrelio.keyboard.typing.skills.view.chart.model;

public class Bar {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
