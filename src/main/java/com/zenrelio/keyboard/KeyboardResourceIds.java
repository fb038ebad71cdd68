package com.zenrelio.keyboard;

/**
 * The app's styleables (declared in res/values/attrs.xml), as the keyboard views read them.
 * Callers read the obtained TypedArray by index, in the order the styleable declares its attrs.
 */
public final class KeyboardResourceIds {

    private KeyboardResourceIds() {
    }

    public static final class KeyboardStyleables {

        private KeyboardStyleables() {
        }

        public static final int[] Keyboard = R.styleable.Keyboard;
        public static final int[] KeyboardView = R.styleable.KeyboardView;
        public static final int[] EmojiPalettesView = R.styleable.EmojiPalettesView;
        /** 0 more-keys keyboard layout, 1 more keys centred. */
        public static final int[] MainKeyboardView = R.styleable.MainKeyboardView;
        /** 0 inactive drawable, 1 dot size, 2 dot margin, 3 active drawable. */
        public static final int[] PagerIndicator = R.styleable.PagerIndicator;
        /** 0 corner radius. */
        public static final int[] RoundedCornersFrameLayout = R.styleable.RoundedCornersFrameLayout;
    }
}
