/*
 * Renders a view into an ARGB bitmap filled with a background colour, and writes bitmaps out as
 * PNG files. captureView sizes the bitmap to the view's width by that width divided by 1.598, lays
 * the view out at its own size, and draws it at a vertical offset.
 */
package com.zenrelio.keyboard.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static Bitmap captureView(View view, int bgcolor) {

        if (view == null) {
            Log.d("BitmapUtils", "view is null");
            return null;
        }
        int w = view.getWidth();
        if (w <= 0) {
            Log.d("BitmapUtils", "problem getting w");
            w = 600;
        }
        int h = view.getHeight();
        if (h <= 0) {
            Log.d("BitmapUtils", "problem getting h");
            h = 375;
        }

        // With the 600 fallback width, 600 / 1.598 truncates to 375, so diff is 375 - 375 - 2 = -2
        // and the view is drawn two pixels above the bitmap's top.
        double d = (double)w / 1.598;
        int h2 = (int)d;
        Rect rect = new Rect();
        int diff = h2 - h - 2;
        rect.set(0, diff, w, diff + h);
        Bitmap b = Bitmap.createBitmap(w, h2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(bgcolor);
        view.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, rect.width(), rect.height());
        // Save and restore keep the translation from affecting later drawing on this canvas.
        c.save();
        c.translate(rect.left, rect.top);
        view.draw(c);
        c.restore();
        return b;
    }

    public static void saveBitmapAsPng(File file, Bitmap bitmap) {

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            // Failures are printed rather than thrown, and the stream is closed in finally either
            // way.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
