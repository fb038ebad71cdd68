/*
 * Carries a bar chart's size, paddings, bar spacing and minimum bar height, together with its
 * input entries and the Bar rectangles placed from them. It is a mutable holder that chart code
 * fills and reads field by field.
 */
package com.zenrelio.keyboard.typing.skills.view.chart.model;

import java.util.ArrayList;
import java.util.List;

public class ChartData {

    private int width;
    private int height;
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    private int minBarHeight;
    private int paddingRight;
    private int spacing;
    /**
     * Starts as an empty list, so the getter returns null only if a setter stored null. The getter
     * hands out the live list, so callers can append to it directly.
     */
    private List<ChartEntry> dayCounts = new ArrayList<>();
    private List<Bar> bars = new ArrayList<>();

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getMinBarHeight() {
        return minBarHeight;
    }

    public void setMinBarHeight(int minBarHeight) {
        this.minBarHeight = minBarHeight;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public List<ChartEntry> getDayCounts() {
        return dayCounts;
    }

    public void setDayCounts(List<ChartEntry> dayCounts) {
        this.dayCounts = dayCounts;
    }

    public List<Bar> getBars() {
        return bars;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here as well.
     */
    public void setBars(List<Bar> bars) {
        this.bars = bars;
    }
}
