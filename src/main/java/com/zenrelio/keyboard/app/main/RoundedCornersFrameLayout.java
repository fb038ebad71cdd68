/*
 * Frame layout that rounds its corners by drawing over itself after its children are drawn: the
 * area outside a rounded rectangle is painted with a DST_OUT paint, which erases those pixels. The
 * radius comes from a styled attribute or from setRadius, and the rectangle path is rebuilt
 * whenever the size or the radius changes.
 */
package com.zenrelio.keyboard.app.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenrelio.keyboard.KeyboardResourceIds;

public class RoundedCornersFrameLayout extends FrameLayout {

    private float cornerRadius;

    private Paint cornerPaint;
    private RectF bounds;
    private Path clipPath;

    public RoundedCornersFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        bounds = new RectF();
        clipPath = new Path();

        initAttributes(attrs);
    }

    /**
     * Inits view attributes, drawing and layer flags.
     */
    private void initAttributes(AttributeSet attrs) {

        // Force draw
        setWillNotDraw(false);
        // The hardware layer gives the view its own buffer, so DST_OUT erases only this view's
        // pixels and not what lies behind it.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    KeyboardResourceIds.KeyboardStyleables.RoundedCornersFrameLayout,
                    0, 0);

            try {
                // Index 0 of the styleable array; a missing value gives 0, which means square
                // corners.
                cornerRadius = typedArray.getDimension(0, 0);
            } finally {
                typedArray.recycle();
            }
        }

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(currentWidth, currentHeight, oldWidth, oldHeight);
        updateClipPath();
    }

    /**
     * Updates the internal clip path.
     */
    private void updateClipPath() {

        clipPath.reset();

        // The eight values are the x and y radius of each of the four corners, all set to the same
        // radius.
        float[] radii = new float[8];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = cornerRadius;
        }

        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW);

        // Update
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // INVERSE_WINDING fills everything outside the rounded rectangle, which is the part to
            // erase; the fill type is restored right afterwards.
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(clipPath, cornerPaint);
            clipPath.setFillType(Path.FillType.WINDING);
        } else {
            canvas.clipPath(clipPath);
        }
    }

    public float getRadius() {
        return cornerRadius;
    }

    public void setRadius(float radius) {
        cornerRadius = radius;

        // Rebuilds the path and invalidates, so the new radius is drawn.
        updateClipPath();
    }
}
