/*
 * Animates the chart one bar after another. Each bar gets a 250 ms animator over three int values,
 * and every frame is turned into a Selection sent to the PointUpdateListener. The running bar's
 * position in the set becomes the selection's count. The last selection is kept so the end value
 * can be held during one bar's run.
 */
package com.zenrelio.keyboard.typing.skills.view.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zenrelio.keyboard.typing.skills.view.selection.Selection;
import com.zenrelio.keyboard.typing.skills.view.chart.model.Bar;
import com.zenrelio.keyboard.typing.skills.view.chart.model.ChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates and handles ValueAnimator for each point(#Bar)
 * the ValueAnimators runs one after the other
 */
public class ChartAnimator {
    public interface PointUpdateListener {
        void onPointUpdate(Selection selection);
    }

    private ChartData data;
    private PointUpdateListener listener;
    private AnimatorSet animatorSet;
    private Selection selection;

    public ChartAnimator(ChartData data, PointUpdateListener listener) {
        this.data = data;
        this.listener = listener;
        animatorSet = new AnimatorSet();
    }


    public void start() {
        // The sequence is rebuilt from the model's current bars each time start is called.
        animatorSet.playSequentially(buildAnimations());
        animatorSet.start();
    }


    private List<Animator> buildAnimations() {
        List<Bar> bars = data.getBars();
        List<Animator> animators = new ArrayList<>();
        for (Bar bar : bars) {
            animators.add(createPointAnimator(bar));
        }
        return animators;
    }

    private ValueAnimator createPointAnimator(Bar bar) {
        // X runs from the bar's left to its right edge, and Y from its top to its bottom.
        PropertyValuesHolder propX = PropertyValuesHolder.ofInt("PROPERTY_X", bar.getLeft(), bar.getRight());
        PropertyValuesHolder propY = PropertyValuesHolder.ofInt("PROPERTY_Y", bar.getTop(), bar.getBottom());
        PropertyValuesHolder propAlpha = PropertyValuesHolder.ofInt("PROPERTY_ALPHA", 0, 255);

        ValueAnimator animator = new ValueAnimator();
        animator.setValues(propX, propY, propAlpha);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateSelection(animation);
            }
        });
        return animator;
    }

    /**
     * When one animator is running, notify the listener that the selection point has changed
     * x = selection point on x axis (animated to pinpoint the bar)
     * y = selection point on y axis
     * alpha = the endIndex of the selection line
     */
    private void updateSelection(ValueAnimator animation) {
        if (animation == null || listener == null)
            return;

        int x = (int) animation.getAnimatedValue("PROPERTY_X");
        int y = (int) animation.getAnimatedValue("PROPERTY_Y");
        int alpha = (int) animation.getAnimatedValue("PROPERTY_ALPHA");

        // Returns the position of the running child animator in the set, or -1 if none is running.
        int count = findRunningIndex();

        Selection newSelection = new Selection();
        newSelection.setSelectedIndex(x);
        newSelection.setStartIndex(y);
        newSelection.setEndIndex(computeAlpha(count, alpha));
        newSelection.setCount(count);
        listener.onPointUpdate(newSelection);
        selection = newSelection;
    }

    /**
     * Relies on the sequential set's child order matching the order of the bars.
     */
    private int findRunningIndex() {
        ArrayList<Animator> animators = animatorSet.getChildAnimations();
        for (int i = 0; i < animators.size(); i++) {
            Animator animator = animators.get(i);
            if (animator.isRunning()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Keeps the previous end value unless a later bar has started or the new value is larger, so
     * within one bar it never goes down. For example, if the previous count is 1 with end 200,
     * count 1 with value 150 returns 200, while count 2 with value 10 returns 10. The first frame,
     * when there is no previous selection, returns the value unchanged.
     */
    private int computeAlpha(int count, int alpha) {
        if (selection == null) {
            return alpha;
        }

        boolean isNewPoint = count > selection.getCount();
        boolean alphaExceeded = alpha > selection.getEndIndex();

        return !isNewPoint && !alphaExceeded ? selection.getEndIndex() : alpha;
    }
}
