/*
 * Clamping and linear interpolation helpers; interpolation rejects t outside 0..1.
 */
package com.zenrelio.keyboard.utils;

public class MathUtils {

    public static float clamp(float n, float min, float max) {
        return Math.max(min, Math.min(n, max));
    }

    public static int lerpInt(int a, int b, float t) {
        if (t < 0 || t > 1)
            throw new IllegalArgumentException();
        // The cast truncates toward zero: lerpInt(0, 5, 0.5f) is 2, and lerpInt(0, -5, 0.5f) is
        // -2.
        return (int) (a + (b - a) * t);
    }

    public static float lerp(float a, float b, float t) {
        if (t < 0 || t > 1)
            throw new IllegalArgumentException();
        return (a + (b - a) * t);
    }
}
