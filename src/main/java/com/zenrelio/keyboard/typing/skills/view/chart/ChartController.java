/*
 * Wires one ChartData to one ChartView2 that share it, and forwards each drawing, measuring,
 * selection and touch call to that view. Callers fill the model from getModel, call
 * updateLabelWidth once its day counts are set, and then draw.
 */
package com.zenrelio.keyboard.typing.skills.view.chart;

import android.content.Context;
import android.graphics.Canvas;

import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;
import com.zenrelio.keyboard.typing.skills.view.selection.Selection;

public class ChartController {
    private ChartData model;
    private ChartView2 view;

    public ChartController(Context context) {
        this.model = new ChartData();
        this.view = new ChartView2(context, model);
    }

    /**
     * Returns the instance the view also holds, so any change made here shows up in the view's
     * next draw.
     */
    public ChartData getModel() {
        return model;
    }


    public void updateLabelWidth() {
        this.view.updateLabelWidth();
    }

    public void draw(Canvas canvas) {
        this.view.draw(canvas);
    }

    public void setSelection(Selection selection) {
        this.view.setSelection(selection);
    }

    public void handleTouch(Canvas canvas,float eventX, float eventY) {
        view.handleTouch(canvas,eventX, eventY);
    }
}
