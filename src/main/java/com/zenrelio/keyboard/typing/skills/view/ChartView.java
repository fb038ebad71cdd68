/*
 * A chart view whose height is half its width. It owns a ChartController and pushes measured sizes
 * and entry data into that controller's model. setData stores the entries and defers building the
 * bars and starting the animation. Animation frames call onChanged, which invalidates the view. A
 * completed touch makes the next onDraw go through the controller's touch-drawing path instead of
 * the plain draw.
 */
package com.zenrelio.keyboard.typing.skills.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartEntry;
import com.zenrelio.keyboard.typing.skills.view.util.BarChartLayout;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View implements ChartController.ChartListener {

    private ChartController controller;


    private float touchX, touchY;
    private boolean tapPending;
    private boolean drawPending;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 1080 gives a height of 540. The height part of the spec is
        // ignored.
        int measuredHeight = measuredWidth / 2;

        controller.getModel().setWidth(measuredWidth);
        controller.getModel().setHeight(measuredHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawPending is consumed by one draw only, so later redraws fall back to the plain
        // renderer draw.
        if(drawPending) {
            drawPending = false;
            controller.draw(canvas, touchX, touchY);
        } else {
            controller.getRenderer().draw(canvas);
        }
    }

    @Override
    public void onChanged() {
        invalidate();
    }

    public void setData(List<ChartEntry> entries) {
        // A null list becomes an empty one, which leaves no bars and so no animation.
        if(entries == null) entries = new ArrayList<>();

        final ChartData model = controller.getModel();
        final List<ChartEntry> dayCounts = entries;
        model.setDayCounts(dayCounts);
        controller.getRenderer().updateLabelWidth();

        // Bar building and the animation start are queued with post, so they run later on the UI
        // thread rather than inside this call.
        post(new Runnable() {
            @Override
            public void run() {
                model.setBars(BarChartLayout.buildBars(model));
                controller.startAnimation();
            }
        });
    }


    private void initController() {
        controller = new ChartController(getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking the action strips the pointer index, so only the basic action type is compared.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tapPending = true;
                break;

            // Any movement cancels the tap, so the click fires only for a down followed by an up
            // with no move.
            case MotionEvent.ACTION_MOVE:
                tapPending = false;
                break;

            case MotionEvent.ACTION_UP:
                // The release point is kept for the next onDraw, which sends it to the
                // controller's draw.
                touchX = event.getX();
                touchY = event.getY();
                drawPending = true;
                if(tapPending) {
                    performClick();
                }
                invalidate();
                break;
        }

        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
