/*
 * Draws a keyboard background from one or two drawables, and uses primary alone when secondary is
 * null. setBounds sizes both children at once according to the scale mode, so draw only has to
 * pick one of them. In FILL_HEIGHT_STRETCH_WIDTH it picks by display rotation, and in STRETCH it
 * picks the one whose aspect ratio is closest to the bounds. Alpha and color filter go to both
 * children.
 */
package com.zenrelio.keyboard.themes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

public class ThemeBackgroundDrawable extends Drawable {

    public enum ScaleMode {
        STRETCH,
        FILL_HEIGHT_STRETCH_WIDTH
    }

    private final Drawable primary;
    private final Drawable secondary;
    private final Context context;
    private final ScaleMode scaleMode;

    public ThemeBackgroundDrawable(Context context, Drawable primary, Drawable secondary, ScaleMode scaleMode) {
        this.context = context;
        this.primary = primary;
        this.secondary = secondary;
        this.scaleMode = scaleMode;
    }

    @Override
    public int getIntrinsicWidth() {
        // Uses primary at rotation 0 or when there is no secondary, and secondary otherwise. In
        // STRETCH mode this can differ from the drawable that draw picks.
        return (isPortrait() ? primary : secondary).getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (isPortrait() ? primary : secondary).getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        final Drawable delegate = chooseDrawable();
        if (delegate != null) {
            delegate.draw(canvas);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both children get bounds here, so whichever one chooseDrawable returns is already laid
        // out.
        super.setBounds(left, top, right, bottom);
        applyBounds(primary, left, top, right, bottom);
        applyBounds(secondary, left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        primary.setAlpha(alpha);
        if (secondary != null) {
            secondary.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        primary.setColorFilter(colorFilter);
        if (secondary != null) {
            secondary.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        if (secondary != null) {
            // resolveOpacity merges the two values into one that covers both, since either child
            // may be drawn.
            return resolveOpacity(primary.getOpacity(), secondary.getOpacity());
        }
        return primary.getOpacity();
    }

    private boolean isPortrait() {
        // Rotation 0 of the default display counts as portrait, and with no secondary the result
        // is always true.
        return secondary == null ||
                ((WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() == Surface.ROTATION_0;
    }

    private void applyBounds(Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable == null) {
            return;
        }
        final float intrinsicWidth = drawable.getIntrinsicWidth();
        final float intrinsicHeight = drawable.getIntrinsicHeight();

        // Nine-patches, and drawables that report -1 for no intrinsic size, fill the bounds
        // exactly because there is no image ratio to keep.
        final boolean canPickBestFit = !(drawable instanceof NinePatchDrawable)
                && intrinsicWidth != -1
                && intrinsicHeight != -1;

        if (!canPickBestFit) {
            drawable.setBounds(left, top, right, bottom);
        } else {
            switch (scaleMode) {
                case STRETCH:
                    drawable.setBounds(left, top, right, bottom);
                    break;
                case FILL_HEIGHT_STRETCH_WIDTH:
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Scales by the larger ratio so the image covers the bounds, then centers
                        // it, and the overflow falls outside the bounds. For example, bounds
                        // (0,0,1080,600) and a 1000x1000 image give a multiplier of max(1.08, 0.6)
                        // = 1.08, a size of 1080x1080, dx 0 and dy -240, so the bounds become
                        // (0,-240,1080,840).
                        float multiplier = Math.max(
                                right / intrinsicWidth,
                                bottom / intrinsicHeight
                        );
                        final int width = (int) (intrinsicWidth * multiplier);
                        final int height = (int) (intrinsicHeight * multiplier);
                        int dx = (right - width) / 2;
                        int dy = (bottom - height) / 2;
                        drawable.setBounds(dx, dy, dx + width, dy + height);
                    } else {
                        // crop to fit
                        float scaleX = right - left;
                        float scaleY = bottom - top;
                        // scale is the larger of the image's width at the bounds' height and the
                        // bounds' width. Half of the excess widens each side, top stays fixed, and
                        // bottom keeps the image ratio. For example, bounds (0,0,1080,600) with a
                        // 1000x1000 image give scale max(600,1080) = 1080 and an excess of 0, so
                        // the bounds become (0,0,1080,1080).
                        float scale = Math.max(intrinsicWidth * (scaleY / intrinsicHeight), scaleX);

                        scaleX = (scale - scaleX) / 2f;

                        int newRight = (int) (right + scaleX);
                        int newLeft = (int) (left - scaleX);
                        int newBottom = (int) (newRight / (intrinsicWidth / intrinsicHeight));

                        drawable.setBounds(newLeft, top,
                                newRight, newBottom);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Drawable chooseDrawable() {
        if (secondary == null) {
            return primary;
        }

        if (scaleMode == ScaleMode.FILL_HEIGHT_STRETCH_WIDTH) {
            return isPortrait() ? primary : secondary;
        }

        if (scaleMode == ScaleMode.STRETCH) {
            final float pDrawableWidth = primary.getIntrinsicWidth();
            final float pDrawableHeight = primary.getIntrinsicHeight();

            final float sDrawableWidth = secondary.getIntrinsicWidth();
            final float sDrawableHeight = secondary.getIntrinsicHeight();

            final float width = getBounds().width();
            final float height = getBounds().height();

            //normalize to 1x1. measure "distance" from optimal drawable to resulting bounds
            final float pDrawableDenominator = Math.min(pDrawableWidth, pDrawableHeight);
            final float sDrawableDenominator = Math.min(sDrawableWidth, sDrawableHeight);
            final float desiredDenominator = Math.min(width, height);

            final float desiredWidth = width / desiredDenominator;
            final float desiredHeight = height / desiredDenominator;

            final float sDiffX = desiredWidth - (sDrawableWidth / sDrawableDenominator);
            final float sDiffY = desiredHeight - (sDrawableHeight / sDrawableDenominator);
            final float sDiff = sDiffX * sDiffX + sDiffY * sDiffY;

            final float pDiffX = desiredWidth - (pDrawableWidth / pDrawableDenominator);
            final float pDiffY = desiredHeight - (pDrawableHeight / pDrawableDenominator);
            final float pDiff = pDiffX * pDiffX + pDiffY * pDiffY;

            return sDiff < pDiff ? secondary : primary;
        }

        // Reached only when secondary is set and scaleMode is null, because both enum values
        // return above.
        throw new IllegalStateException();
    }

    @Override
    public int getMinimumWidth() {
        // Zero means the background puts no minimum size on the view it backs.
        return 0;
    }

    @Override
    public int getMinimumHeight() {
        return 0;
    }
}
