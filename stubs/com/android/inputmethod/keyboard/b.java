// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

/** Finds the key under a touch point, with the view's correction. */
public class b {
    private final float keyHysteresisDistance;
    private final float keyHysteresisDistanceForSlidingModifier;
    private Keyboard keyboard;
    private int correctionX, correctionY;

    public b(float keyHysteresisDistance, float keyHysteresisDistanceForSlidingModifier) {
        this.keyHysteresisDistance = keyHysteresisDistance;
        this.keyHysteresisDistanceForSlidingModifier = keyHysteresisDistanceForSlidingModifier;
    }

    /** The keyboard and the offset from view to keyboard coordinates. */
    public void a(Keyboard keyboard, float correctionX, float correctionY) {
        this.keyboard = keyboard;
        this.correctionX = (int) correctionX;
        this.correctionY = (int) correctionY;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public int touchX(int x) {
        return x + correctionX;
    }

    public int touchY(int y) {
        return y + correctionY;
    }

    /** The key at view coordinates (x, y), or null. */
    public Key detect(int x, int y) {
        return keyboard == null ? null : keyboard.a(touchX(x), touchY(y));
    }
}
