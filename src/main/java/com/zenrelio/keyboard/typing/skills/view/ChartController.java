/*
 * Connects the chart's renderer, which has the same class name in the chart package, with a
 * ChartAnimator built on the renderer's model. Each animation frame passes a Selection to the
 * renderer and then calls ChartListener.onChanged so the owning view can redraw. Drawing with a
 * touch point is handed to the renderer's handleTouch.
 */
package com.zenrelio.keyboard.typing.skills.view;

import android.content.Context;
import android.graphics.Canvas;

import com.zenrelio.keyboard.typing.skills.view.animation.ChartAnimator;
import com.zenrelio.keyboard.typing.skills.view.selection.Selection;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;

public class ChartController implements ChartAnimator.PointUpdateListener {
    public interface ChartListener {
        void onChanged();
    }

    private ChartAnimator animator;
    private com.zenrelio.keyboard.typing.skills.view.chart.ChartController renderer;
    private ChartListener listener;

    public ChartController(Context context, ChartListener listener) {
        renderer = new com.zenrelio.keyboard.typing.skills.view.chart.ChartController(context);
        // The animator and the renderer share one ChartData instance, so bars set on the model are
        // the ones the animator walks.
        animator = new ChartAnimator(renderer.getModel(), this);
        this.listener = listener;
    }

    public ChartData getModel() {
        return renderer.getModel();
    }

    public com.zenrelio.keyboard.typing.skills.view.chart.ChartController getRenderer() {
        return renderer;
    }

    /**
     * Animators are built from the bars present at this call, so bars must be set on the model
     * before it.
     */
    public void startAnimation() {
        // no animation needed if there's nothing to show
        if(!renderer.getModel().getBars().isEmpty()) {
            animator.start();
        }
    }

    @Override
    public void onPointUpdate(Selection selection) {
        renderer.setSelection(selection);
        if(listener != null) listener.onChanged();
    }

    public void draw(Canvas canvas, float x, float y) {
        renderer.handleTouch(canvas, x, y);
    }
}
