package com.zenrelio.keyboard.app.main.store;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A custom view that draws a circular progress indicator.
 * The circle can be either a stroke or fill style and can have rounded end caps.
 */
public class CircleProgressView extends View {

    // Attributes
    private int solidColor;
    private int strokeWidth;
    private float startAngle;
    private float sweepAngle;

    private PaintStyle paintStyle;
    private boolean rounded;

    //Support
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator startAnimator;
    private ValueAnimator sweepAnimator;

    private RectF arcBounds = new RectF();
    private boolean sweepAnimating;
    private boolean startAnimating;

    private float dot1X;
    private float dot1Y;

    private float dot2X;
    private float dot2Y;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Enum for storing the possible paint styles of the circle.
     */
    public enum PaintStyle {
        STROKE(0),  // Draws only the outline of the circle
        FILL(1);    // Fills the circle completely

        private int value;

        PaintStyle(int value) {
            this.value = value;
        }
    }

    /**
     * Gets the current paint style of the circle.
     *
     * @return the paint style
     */
    public PaintStyle getPaintStyle() {
        return paintStyle;
    }

    /**
     * Sets the paint style of the circle.
     *
     * @param paintStyle the paint style to set (either STROKE or FILL)
     */
    public void setPaintStyle(PaintStyle paintStyle) {
        this.paintStyle = paintStyle;
        // This is the only place strokeWidth reaches arcPaint, so a width set after the style is
        // used for the inset and caps but not for the arc itself.
        if (paintStyle == PaintStyle.STROKE) {
            arcPaint.setStyle(Paint.Style.STROKE);  // Style for outlining the circle
            arcPaint.setStrokeWidth(strokeWidth);  // Width for the stroke
        } else {
            arcPaint.setStyle(Paint.Style.FILL);  // Style for filling the circle
            arcPaint.setStrokeWidth(0);  // No stroke width for filled circle
        }
        invalidate();  // Request a redraw of the view
    }

    /**
     * Gets the stroke width of the circle.
     *
     * @return the stroke width
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Sets the stroke width of the circle.
     *
     * @param strokeWidth the stroke width to set
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateArcGeometry();  // Recalculate the bounds of the circle
        invalidate();  // Request a redraw of the view
    }

    /**
     * Gets the starting angle of the circle's arc.
     *
     * @return the start angle
     */
    public float getStartAngle() {
        return startAngle;
    }

    /**
     * Sets the starting angle of the circle's arc, cancelling any running start animation.
     *
     * @param startAngle the start angle to set
     */
    public void setStartAngle(float startAngle) {
        applyStartAngle(startAngle, true);
    }

    /**
     * Applies a new start angle for the circle.
     *
     * @param startAngle the start angle to set
     * @param anim       whether to cancel a running start animation first
     */
    public void applyStartAngle(float startAngle, boolean anim) {
        if (anim) {
            cancelStartAnimation();
        }

        this.startAngle = startAngle;
        updateArcGeometry();
        invalidate();
    }

    /**
     * Gets the sweep angle of the circle's arc.
     *
     * @return the sweep angle
     */
    public float getSweepAngle() {
        return sweepAngle;
    }

    /**
     * Sets the sweep angle of the circle's arc, cancelling any running sweep animation.
     *
     * @param sweepAngle the sweep angle to set
     */
    public void setSweepAngle(float sweepAngle) {
        applySweepAngle(sweepAngle, true);
    }

    /**
     * Applies a new sweep angle for the circle.
     *
     * @param sweepAngle the sweep angle to set
     * @param anim       whether to cancel a running sweep animation first
     */
    public void applySweepAngle(float sweepAngle, boolean anim) {
        if (anim) {
            cancelSweepAnimation();
        }

        this.sweepAngle = sweepAngle;
        updateArcGeometry();
        invalidate();
    }

    /**
     * Cancels the start angle animation if it is running.
     */
    public void cancelStartAnimation() {
        if (startAnimator != null) {
            try {
                startAnimating = false;
                startAnimator.cancel();
                startAnimating = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels the sweep angle animation if it is running.
     */
    public void cancelSweepAnimation() {
        if (sweepAnimator != null) {
            try {
                sweepAnimating = false;
                sweepAnimator.cancel();
                sweepAnimating = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the color of the circle.
     *
     * @return the color of the circle
     */
    @Override
    public int getSolidColor() {
        return solidColor;
    }

    /**
     * Sets the color of the circle.
     *
     * @param solidColor the color to set
     */
    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
        arcPaint.setColor(solidColor);
        dotPaint.setColor(solidColor);
        invalidate();
    }

    /**
     * Sets whether the end caps of the circle should be rounded or not.
     *
     * @param rounded true for rounded caps, false for sharp caps
     */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        updateArcGeometry();
        invalidate();
    }

    /**
     * Called when the view size changes. Recalculates the arc bounds and redraws.
     *
     * @param w    the new width of the view
     * @param h    the new height of the view
     * @param oldw the old width of the view
     * @param oldh the old height of the view
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateArcGeometry();  // Recalculate the arc bounds based on the new size
        invalidate();  // Request a redraw of the view
    }

    /**
     * Updates the arc bounds from the current view size and stroke width,
     * centering them in a square that fits the smaller side.
     * When rounded, also computes the positions of the end caps.
     */
    private void updateArcGeometry() {
        // Bounds are the largest centered square that fits, inset by half the stroke so the stroke
        // stays inside the view. Example: 200x300 with a 20 px stroke gives offset 10, h1 50,
        // length 90 and bounds (10, 60, 190, 240).
        final int width = getWidth();
        final int height = getHeight();

        int w1 = 0;
        int h1 = 0;
        // Integer division, so an odd stroke rounds down (7 gives 3). A null paintStyle counts as
        // FILL here and gets no inset.
        int offset = (paintStyle == PaintStyle.STROKE ? strokeWidth : 0) / 2;

        int length;
        if (width <= height) {
            h1 = (height - width) / 2;
            length = width / 2 - offset;
        } else {
            w1 = (width - height) / 2;
            length = height / 2 - offset;
        }

        arcBounds.set(
                w1 + offset,
                h1 + offset,
                width - w1 - offset,
                height - h1 - offset
        );

        // The end-cap points are only refreshed while rounded is set, so setRounded(true) must
        // recompute them before they are drawn.
        if (rounded) {
            float pDotCircX = width / 2f;
            float pDotCircY = height / 2f;

            // length is the radius of the stroke's centerline, so each cap sits centered on the
            // stroke. Angles are in degrees and, with y growing downward, run clockwise from 3
            // o'clock, the same convention drawArc uses.
            dot1X = pDotCircX + length * (float) Math.cos(Math.toRadians(startAngle));
            dot1Y = pDotCircY + length * (float) Math.sin(Math.toRadians(startAngle));

            // The second cap sits where the sweep ends. A negative sweep puts it counter-clockwise
            // of the start.
            dot2X = pDotCircX + length * (float) Math.cos(Math.toRadians(startAngle + sweepAngle));
            dot2Y = pDotCircY + length * (float) Math.sin(Math.toRadians(startAngle + sweepAngle));
        }
    }

    /**
     * Draws the circle on the canvas based on the set attributes.
     * If the paint style is stroke and rounded is true, draws end caps.
     *
     * @param canvas the canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A null paintStyle draws an open arc with the paint's default style.
        boolean useCenter = paintStyle == PaintStyle.FILL;  // Fill the circle if FILL style
        canvas.drawArc(arcBounds, startAngle, sweepAngle, useCenter, arcPaint);  // Draw the arc

        // The caps are skipped when the sweep is zero, so an empty progress shows nothing instead
        // of a lone dot.
        if (paintStyle == PaintStyle.STROKE && rounded && sweepAngle != 0) {
            // Draw rounded end caps for the arc
            canvas.drawCircle(dot1X, dot1Y, strokeWidth / 2, dotPaint);
            canvas.drawCircle(dot2X, dot2Y, strokeWidth / 2, dotPaint);
        }
    }
}
