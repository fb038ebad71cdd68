package com.zenrelio.keyboard.typing.skills.view.chart;

import android.content.Context;
import android.graphics.Canvas;

import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;
import com.zenrelio.keyboard.typing.skills.view.selection.Selection;

/**
 * Draws the chart model onto a canvas; the drawing itself is done by {@link ChartView2}.
 */
public class ChartRenderer {

    private ChartData model;
    private ChartView2 view;

    public ChartRenderer(Context context) {
        this.model = new ChartData();
        this.view = new ChartView2(context, model);
    }

    public ChartData getModel() {
        return model;
    }

    public void updateLabelWidth() {
        view.updateLabelWidth();
    }

    public void draw(Canvas canvas) {
        view.draw(canvas);
    }

    public void setSelection(Selection selection) {
        view.setSelection(selection);
    }

    public void handleTouch(Canvas canvas, float eventX, float eventY) {
        view.handleTouch(canvas, eventX, eventY);
    }
}
