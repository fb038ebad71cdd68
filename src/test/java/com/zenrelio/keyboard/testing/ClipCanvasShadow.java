/*
 * Stands in for Canvas under Robolectric's legacy graphics so that clipping to a rectangle reports
 * a non-empty clip whenever the rectangle has area.
 */
package com.zenrelio.keyboard.testing;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNativeCanvas;

/**
 * Robolectric's legacy canvas keeps no clip and answers every clipRect with "empty", so Lottie's composition
 * layer (which clips to the composition before drawing each layer) draws nothing. Here the clip is non-empty
 * when the rectangle is, as on a device. Native graphics keep their own canvas.
 */
@Implements(value = Canvas.class, shadowPicker = ClipCanvasShadow.Picker.class)
public class ClipCanvasShadow extends ShadowLegacyCanvas {

    /**
     * No clip is stored. A rectangle (0,0,10,10) returns true, and (5,5,5,10), which has zero
     * width, returns false.
     */
    @Implementation
    protected boolean clipRect(RectF rect) {
        return !rect.isEmpty();
    }

    /**
     * GraphicsShadowPicker picks the first class under legacy graphics and ShadowNativeCanvas
     * under native graphics, such as the NATIVE mode PhoneScreensTest runs in.
     */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ClipCanvasShadow.class, ShadowNativeCanvas.class);
        }
    }
}
