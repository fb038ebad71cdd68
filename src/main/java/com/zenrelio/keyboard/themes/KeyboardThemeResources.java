package com.zenrelio.keyboard.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zenrelio.keyboard.R;

public class KeyboardThemeResources {
    public KeyDrawables keyDrawables;

    public static class KeyDrawables {
        public Drawable keySpecialPressedBackground;
        public Drawable keySpecialBackground;
        public Drawable keyHint;
        public Drawable keyShadow;
        public Drawable keyPressedBackground;
        public Drawable keyBackground;
    }

    public KeyColors keyColors;

    public static class KeyColors {
        public ColorStateList keyTextColors;
        public ColorStateList specialKeyTextColors;
        public ColorStateList hintTextColors;
        public ColorStateList keyPressedColors;
        public ColorStateList keyShadowColors;
    }

    public ToolbarDrawables toolbarDrawables;

    public static class ToolbarDrawables {
        public Drawable toolbarBackground;
        public Drawable toolbarDivider;
        public Drawable toolbarSelected;
    }

    public PopupDrawables popupDrawables;

    public static class PopupDrawables {
        public Drawable popupFrame;
        public Drawable popupBackground;
        public Drawable popupSelected;
        public Drawable popupDivider;
        public Drawable popupPressed;
        public Drawable popupShadow;
    }

    public ButtonStyle buttonStyle;

    public static class ButtonStyle {
        public Drawable buttonBackground;
        public ColorStateList buttonTextColor;
        public Drawable buttonPressedBackground;
    }

    public SpaceStyle spaceStyle;

    public static class SpaceStyle {
        public Drawable spaceBackground;
        public int spaceTextColor;
        public int spaceTextSize;
    }

    public ThemeColors colors = new ThemeColors();

    public static class ThemeColors {
        public int keyboardBackgroundColor = 0xfff69322;
        public int keyTextColor = 0xff222a38;
        public int specialKeyTextColor = 0xffffffff;
        public int hintTextColor = 0xffffffff;
        public int keyPressedColor = 0xff222222;
        public int shadowColor = 0xffffffff;
        public int borderColor = 0xff222222;
        public int toolbarBackgroundColor = 0xffeeeeee;
    }


    public IconStyle iconStyle;

    public static class IconStyle {
        public Drawable iconDrawable;
        public int iconTint;
    }

    public Drawable keyBackground;

    public Drawable panelBackground;

    public Drawable candidateBackground;

    public int navigationBarColor;

    public Drawable popupBackground;

    private Drawable voiceHintDrawable;

    public Drawable getVoiceHintDrawable(final Context context) {
        if (voiceHintDrawable == null) {
            voiceHintDrawable = ContextCompat.getDrawable(context, R.drawable.kbd_hint_voice).mutate();
            voiceHintDrawable.setColorFilter(keyColors.keyTextColors.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        }
        return voiceHintDrawable;
    }

}
