// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.keyboard.internal.ac;

/** One key: its code, label, icon, more keys and place on the keyboard. */
public class Key {
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -2;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SETTINGS = -6;
    public static final int CODE_LANGUAGE_SWITCH = -10;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_SYMBOL_SHIFT = -13;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    public static final int CODE_UNSPECIFIED = -15;
    public static final int CODE_ENTER = '\n';
    public static final int CODE_SPACE = ' ';

    private static final int[] STATE_NORMAL = {};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private final int code;
    private final String label;
    private final String hintLabel;
    private final String outputText;
    private final int iconId;
    private final int x, y, width, height;
    private final ac[] moreKeys;
    private final boolean spacer;
    private final boolean noPreview;
    private boolean pressed;

    public Key(int code, String label, String hintLabel, String outputText, int iconId,
            int x, int y, int width, int height, ac[] moreKeys, boolean spacer) {
        this.code = code;
        this.label = label;
        this.hintLabel = hintLabel;
        this.outputText = outputText;
        this.iconId = iconId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.moreKeys = moreKeys != null && moreKeys.length > 0 ? moreKeys : null;
        this.spacer = spacer;
        this.noPreview = code < 0 || code == CODE_SPACE || code == CODE_ENTER || label == null;
    }

    /** The code sent when the key is typed. */
    public int b() {
        return code;
    }

    /** The text sent instead of the code, or null. */
    public String getOutputText() {
        return outputText;
    }

    /** The label drawn on the key. */
    public String c() {
        return label;
    }

    /** The small hint label (top right), or null. */
    public String d() {
        return hintLabel;
    }

    /** The more keys shown on long press, or null. */
    public ac[] e() {
        return moreKeys;
    }

    /** An empty gap, not a key. */
    public boolean f() {
        return spacer;
    }

    /** No preview popup for this key. */
    public boolean j() {
        return noPreview;
    }

    /** The key has more keys to show (a popup hint). */
    public boolean m() {
        return moreKeys != null && code == ',';
    }

    /** A functional key (shift, delete, mode switches, enter). */
    public boolean isFunctional() {
        return code < 0 || code == CODE_ENTER;
    }

    public int F() {
        return iconId;
    }

    public int G() {
        return width;
    }

    public int H() {
        return height;
    }

    public int I() {
        return x;
    }

    public int J() {
        return y;
    }

    /** The key is being pressed. */
    public void M() {
        pressed = true;
    }

    /** The key is released. */
    public void N() {
        pressed = false;
    }

    public boolean isPressed() {
        return pressed;
    }

    /** True when (px, py) falls on this key. */
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    /** Squared distance from (px, py) to the key's rectangle. */
    public int distanceSquared(int px, int py) {
        int dx = px < x ? x - px : (px >= x + width ? px - (x + width - 1) : 0);
        int dy = py < y ? y - py : (py >= y + height ? py - (y + height - 1) : 0);
        return dx * dx + dy * dy;
    }

    /** Picks the background for the kind of key and sets its pressed state. */
    public Drawable a(Drawable normal, Drawable functional, Drawable spacebar) {
        Drawable background;
        if (code == CODE_SPACE) {
            background = spacebar;
        } else if (isFunctional()) {
            background = functional;
        } else {
            background = normal;
        }
        background.setState(pressed ? STATE_PRESSED : STATE_NORMAL);
        return background;
    }

    /** The typeface for the label. */
    public Typeface a(KeyDrawParams params) {
        return params.a != null ? params.a : Typeface.DEFAULT;
    }

    /** The text size for the label: a single letter is larger. */
    public int b(KeyDrawParams params) {
        return label != null && label.codePointCount(0, label.length()) == 1 ? params.b : params.c;
    }

    /** The label colour. */
    public int c(KeyDrawParams params) {
        return params.d;
    }

    /** Whether this key shows the given icon. */
    public boolean hasIcon(String iconName) {
        return iconId != 0 && iconId == KeyboardIconsSet.getIconId(iconName);
    }

    @Override
    public String toString() {
        return "Key[" + (label != null ? label : code) + " " + x + "," + y + " " + width + "x" + height + "]";
    }
}
