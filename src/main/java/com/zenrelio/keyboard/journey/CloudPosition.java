/*
 * Wraps one PointF in a public, mutable field.
 */
package com.zenrelio.keyboard.journey;

import android.graphics.PointF;

public class CloudPosition {
    /**
     * Starts null, since no constructor or initializer sets it.
     */
    public PointF position;
}
