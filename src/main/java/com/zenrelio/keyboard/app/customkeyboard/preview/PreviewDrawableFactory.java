/*
 * Renders square key-preview bitmaps as rounded rectangles from the static ThemeSettings and wraps
 * each one in a nine-patch drawable whose 2-pixel center band stretches. setKeyboardStyle must run
 * before any create method, because every render reads keyboardStyle. One static Paint and the
 * alpha field are shared by all calls, so each draw step resets the paint style, color and alpha
 * before it draws.
 */
package com.zenrelio.keyboard.app.customkeyboard.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.customkeyboard.ThemeSettings;

public class PreviewDrawableFactory {
    /**
     * Anti-aliasing is turned on for this paint only in setKeyboardStyle.
     */
    private static Paint paint = new Paint();
    /**
     * Starts fully opaque until setAlpha is called. It applies to the fill and stroke of the
     * two-color previews, but not to drawSolid.
     */
    private static int alpha = 255;

    //Corner radius used when the key corner type is 2
    static int fallbackValue = 2000;
    private static ThemeSettings keyboardStyle;


    public static void setKeyboardStyle(ThemeSettings keyboardStyle) {
        PreviewDrawableFactory.keyboardStyle = keyboardStyle;
        paint.setAntiAlias(true);
    }

    /**
     * With invertColors false, the fill comes out as darkColor and the stroke as lightColor,
     * because drawFill and drawStroke each pick the opposite argument. createPressedPreview passes
     * the two colors swapped.
     */
    public static Drawable createNormalPreview(Context context) {
        Bitmap b = renderPreview(context, keyboardStyle.mode.lightColor, keyboardStyle.mode.darkColor);

        NinePatchBuilder builder = new NinePatchBuilder(context.getResources(), b);
        return builder.addHorizontalStretch(2).addVerticalStretch(2).toDrawable();
    }

    public static Drawable createPressedPreview(Context context) {
        Bitmap b = renderPreview(context, keyboardStyle.mode.darkColor, keyboardStyle.mode.lightColor);

        NinePatchBuilder builder = new NinePatchBuilder(context.getResources(), b);
        return builder.addHorizontalStretch(2).addVerticalStretch(2).toDrawable();
    }

    public static Drawable createAccentPreview(Context context) {
        // Both colors are the accent, so the fill and stroke match whatever invertColors is set
        // to.
        Bitmap b = renderPreview(context, keyboardStyle.palette.accent, keyboardStyle.palette.accent);

        NinePatchBuilder builder = new NinePatchBuilder(context.getResources(), b);
        return builder.addHorizontalStretch(2).addVerticalStretch(2).toDrawable();
    }

    private static Bitmap renderPreview(Context context, int fillColor, int strokeColor) {
        // Width and height come from the same dimension, so the preview is always square.
        return renderPreviewBitmap(context, fillColor, strokeColor, context.getResources().getDimension(R.dimen.custom_keyboard_bitmap_preview),
                context.getResources().getDimension(R.dimen.custom_keyboard_bitmap_preview));
    }


    private static Bitmap renderPreviewBitmap(Context context, int fillColor, int strokeColor, float width, float height) {
        float keyHorizontalMargin = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        float marginHorizontal = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin_horizontal);
        float marginVertical = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin_vertical);
        float cornerRadius = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);
        float strokeWidth = context.getResources().getDimension(R.dimen.custom_keyboard_stroke_width);

        // The float dimensions are truncated to whole pixels for the bitmap, while the rect below
        // keeps the float size.
        Bitmap bitmap = createBitmap((int) width, (int) height);
        RectF rect = createStrokeRect(marginHorizontal, marginVertical, width, height);

        Canvas canvas = new Canvas(bitmap);
        // A cornerType of 1 gives the small-corner dimension, 2 gives fallbackValue, and any other
        // value gives 0, which means square corners.
        int radius = pickColor(keyboardStyle, (int) cornerRadius, fallbackValue);
        drawFill(keyboardStyle, canvas, paint, rect, fillColor, strokeColor, radius, alpha);
        // The stroke is drawn after the fill so it lies on top. A stroke is centered on the rect
        // edge, so half of its width falls into the margin.
        drawStroke(keyboardStyle, canvas, paint, rect, fillColor, strokeColor, radius, alpha, strokeWidth);

        return bitmap;

    }


    public static Drawable createSimplePreview(Context context) {
        // Uses one opaque color with no stroke, and ignores the visible, enabled and invertColors
        // settings.
        Bitmap b = renderSinglePreview(context, keyboardStyle.background.keyColor);
        NinePatchBuilder builder = new NinePatchBuilder(context.getResources(), b);
        return builder.addHorizontalStretch(2).addVerticalStretch(2).toDrawable();
    }

    private static Bitmap renderSinglePreview(Context context, int color) {
        float width = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap_preview);
        float height = context.getResources().getDimension(R.dimen.custom_keyboard_bitmap_preview);
        float keyHorizontalMargin = context.getResources().getDimension(R.dimen.custom_keyboard_key_margin);
        float cornerRadius = context.getResources().getDimension(R.dimen.custom_keyboard_corner_small);

        Bitmap bitmap = createBitmap((int) width, (int) height);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = createRect(keyHorizontalMargin, width, height);
        int radius = pickColor(keyboardStyle, (int) cornerRadius, fallbackValue);

        drawSolid(paint, color, canvas, rect, radius);
        return bitmap;

    }


    private static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private static RectF createRect(float keyHorizontalMargin, float width, float height) {
        // Insets all four sides by the same key margin. For example, with a 48-pixel bitmap and a
        // 4-pixel margin, the rect spans 4 to 44 on both axes.
        return new RectF(keyHorizontalMargin, keyHorizontalMargin, width - keyHorizontalMargin, height - keyHorizontalMargin);
    }

    private static RectF createStrokeRect(float marginHorizontal, float marginVertical, float width, float height) {
        return new RectF(marginHorizontal, marginHorizontal, width - marginHorizontal, height - marginVertical);
    }

    //Picks the corner radius for the key shape
    private static int pickColor(ThemeSettings style, int normalValue, int fallbackValue) {

        if (style.settings.cornerType == 1) {
            return normalValue;
        } else if (style.settings.cornerType == 2) {
            return fallbackValue;
        } else return 0;
    }
    
    //Draws the key fill
    private static void drawFill(ThemeSettings style, Canvas canvas, Paint paint, RectF rect, int primaryColor, int secondaryColor, int radius, int alpha) {
        // When visible is false no fill is drawn, so that area stays transparent, since a new
        // ARGB_8888 bitmap starts cleared.
        if (style.settings.visible) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(!style.settings.invertColors ? secondaryColor : primaryColor);
            // The alpha is set after the color because setColor also replaces the paint's alpha.
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    //Draws the stroke around the border of the key
    private static void drawStroke(ThemeSettings style, Canvas canvas, Paint paint, RectF rect, int primaryColor, int secondaryColor, int radius, int alpha, float strokeWidth) {
        if (style.settings.enabled) {

            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.settings.invertColors ? secondaryColor : primaryColor);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    private static void drawSolid(Paint paint, int color, Canvas canvas, RectF rect, int radius) {

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Resets any alpha left on the shared paint by an earlier two-color render.
        paint.setAlpha(255);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }


    //Sets the transparency as a percent, while our internal representation
    //of the alpha value is written 0-255
    public static void setAlpha(int alpha) {
        // An input of 20 percent transparency gives (80*255)/100 = 204, while 0 gives 255 and 100
        // gives 0. Inputs outside 0 to 100 produce values outside 0 to 255.
        PreviewDrawableFactory.alpha = ((100 - alpha) * 255) / 100;
    }
}
