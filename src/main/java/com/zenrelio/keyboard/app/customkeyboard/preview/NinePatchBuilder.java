/*
 * Builds an Android nine-patch from a bitmap by recording stretch regions as pixel stops and
 * serializing them into the chunk layout that NinePatch reads. Callers chain the add calls, then
 * call toDrawable or toNinePatch, and both of these go through toChunkBytes. Each add call appends
 * two stops in call order, and toChunkBytes also writes into the same lists when one of them is
 * empty.
 */
package com.zenrelio.keyboard.app.customkeyboard.preview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class NinePatchBuilder {
    Bitmap bitmap;
    int width;
    int height;
    Resources resources;

    private ArrayList<Integer> horizontalStops = new ArrayList<>();
    private ArrayList<Integer> verticalStops = new ArrayList<>();

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        this.bitmap = bitmap;
        this.resources = resources;
    }

    /**
     * Centers a stretch band of stretchSize pixels. With width 41 and size 2, left is (41-2)/2 =
     * 19 and right is 21, so integer division puts the odd pixel on the right side. Each call
     * appends another pair rather than replacing the earlier one.
     */
    public NinePatchBuilder addHorizontalStretch(int stretchSize) {
        int stretchLeft = (width - stretchSize) / 2;
        int stretchRight = stretchLeft + stretchSize;

        horizontalStops.add(stretchLeft);
        horizontalStops.add(stretchRight);

        return this;
    }

    /**
     * Uses the same centering on the vertical axis, so height 40 with size 2 gives stops 19 and
     * 21.
     */
    public NinePatchBuilder addVerticalStretch(int stretchSize) {
        int stretchTop = (height - stretchSize) / 2;
        int stretchBottom = stretchTop + stretchSize;

        verticalStops.add(stretchTop);
        verticalStops.add(stretchBottom);

        return this;
    }

    // Builds a serialized Res_png_9patch chunk: four header bytes, seven zeroed
    // offset and padding ints, the x divs, the y divs and nine colors set to 1
    public byte[] toChunkBytes() {
        //Without stretch regions the whole axis is used
        if (horizontalStops.size() == 0) {
            // The default pair stays in the list, so an add call made after this appends its stops
            // behind the full-axis pair.
            horizontalStops.add(0);
            horizontalStops.add(width);
        }

        if (verticalStops.size() == 0) {
            verticalStops.add(0);
            verticalStops.add(height);
        }

        // The 8 ints cover the four header bytes plus the seven header ints, 32 bytes in all. With
        // two stops per axis the buffer is (2+8+2+9)*4 = 84 bytes. Native byte order matches how
        // the platform reads the chunk in memory.
        ByteBuffer buf = ByteBuffer.allocate((horizontalStops.size() + 8 + verticalStops.size() + 9) * 4).order(ByteOrder.nativeOrder());
        buf.put((byte) 1); // wasDeserialized
        // Each stop count is stored in a single byte.
        buf.put((byte) horizontalStops.size());
        buf.put((byte) verticalStops.size());
        buf.put((byte) 9); // number of colors
        buf.putInt(0); // x divs offset
        buf.putInt(0); // y divs offset
        buf.putInt(0); // padding
        buf.putInt(0); // padding
        buf.putInt(0); // padding
        buf.putInt(0); // padding
        buf.putInt(0); // colors offset
        for (Integer stop : horizontalStops) {
            buf.putInt(stop); // x divs
        }

        for (Integer stop : verticalStops) {
            buf.putInt(stop); // y divs
        }

        for (int i = 0; i < 9; ++i) {
            buf.putInt(1); // colors
        }

        return buf.array();
    }

    public NinePatch toNinePatch() {
        // The chunk is built before the null check, so the default stops are added to the lists
        // even when null is returned.
        byte[] chunks = toChunkBytes();
        if (bitmap != null) {
             return new NinePatch(bitmap, chunks,null);
        }
        return null;
    }

    public NinePatchDrawable toDrawable() {
        NinePatch patch = toNinePatch();
        if (patch != null) {
            return new NinePatchDrawable(resources, patch);
        }
        return null;
    }
}
