package com.zenrelio.keyboard.themes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zenrelio.keyboard.R;

/**
 * One keyboard theme, as filled by RedrawThemeLoader (from a theme's resources.json) and
 * CustomThemeProvider (from the custom-theme editor settings). Field names are the ones the views read.
 */
public class KeyboardThemeResources {
    /** key_background: normal, nopreview, space and their big_ variants. */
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

    /** symbol_shift: the shift key icons. */
    public ToolbarDrawables toolbarDrawables;

    public static class ToolbarDrawables {
        public Drawable shiftIcon;
        public Drawable shiftedIcon;
        public Drawable capsLockIcon;
    }

    /** symbol_action: the action (enter) key icons, one per IME action. */
    public PopupDrawables popupDrawables;

    public static class PopupDrawables {
        public Drawable enterIcon;
        public Drawable goIcon;
        public Drawable sendIcon;
        public Drawable searchIcon;
        public Drawable nextIcon;
        public Drawable doneIcon;
    }

    /** more_keys: the more-keys popup. */
    public ButtonStyle buttonStyle;

    public static class ButtonStyle {
        public Drawable background;
        public ColorStateList textColors;
        public Drawable accentedKeyBackground;
    }

    /** topbar: the suggestion strip / top bar and the bottom bars of the keyboard panels. */
    public SpaceStyle spaceStyle;

    public static class SpaceStyle {
        public Drawable background;
        /** The background as one colour (the colour itself, or a sample of the image). */
        public int backgroundColor;
        /** functions_color: the colour of the bar's icons. */
        public int iconColor;
        /** label_color: the colour of the bar's text. */
        public int textColor;
    }

    /** Single colours of the theme, taken from the loaded parts by {@link #fillColorGroups()}. */
    public ThemeColors colors = new ThemeColors();

    public static class ThemeColors {
        /** Keyboard background. */
        public int backgroundColor = 0xfff69322;
        /** Key label. */
        public int textColor = 0xff222a38;
        /** Highlight colour (the swipe trail). */
        public int accentColor = 0xff222222;
        /** Background of the menu pages shown in place of the keys. */
        public int menuBackground = 0xffeeeeee;
    }

    /** Colours of the keyboard menu (top bar, body, icons, selected tab). */
    public MenuStyle menu = new MenuStyle();

    public static class MenuStyle {
        public int iconColor;
        public int topBarColor;
        public int bodyColor;
        public int accentColor;
    }

    public SuggestionStripStyle suggestionStrip = new SuggestionStripStyle();

    public static class SuggestionStripStyle {
        public int backgroundColor;
    }

    /** key_preview: the key preview popup. */
    public IconStyle iconStyle;

    public static class IconStyle {
        public Drawable background;
        public int textColor;
    }

    /** keyboard_background: the background of the whole keyboard. */
    public Drawable keyBackground;

    /** symbol_delete: the delete key icon. */
    public Drawable panelBackground;

    /** symbol_emoji: the emoji action key icon. */
    public Drawable candidateBackground;

    /** swipe_trail_color: the gesture trail colour. */
    public int navigationBarColor;

    /** symbol_space: the space key icon. */
    public Drawable popupBackground;

    /**
     * Fills colors, menu and suggestionStrip from the keyboard background, the top bar, the key labels and the
     * swipe trail. Writers call it once the other parts are set.
     */
    public void fillColorGroups() {
        colors.backgroundColor = colorOf(keyBackground);
        colors.textColor = keyColors.keyTextColors.getDefaultColor();
        colors.accentColor = navigationBarColor;
        colors.menuBackground = colors.backgroundColor;

        menu.iconColor = spaceStyle.iconColor;
        menu.topBarColor = spaceStyle.backgroundColor;
        menu.bodyColor = colors.backgroundColor;
        menu.accentColor = spaceStyle.textColor;

        suggestionStrip.backgroundColor = spaceStyle.backgroundColor;
    }

    /** The colour a drawable shows: a ColorDrawable's colour, otherwise the drawable drawn into one pixel. */
    public static int colorOf(Drawable drawable) {
        if (drawable == null) return Color.TRANSPARENT;
        if (drawable instanceof ColorDrawable) return ((ColorDrawable) drawable).getColor();
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, 1, 1);
        drawable.draw(new Canvas(pixel));
        drawable.setBounds(bounds);
        int color = pixel.getPixel(0, 0);
        pixel.recycle();
        return color;
    }

    private Drawable voiceHintDrawable;

    public Drawable getVoiceHintDrawable(final Context context) {
        if (voiceHintDrawable == null) {
            voiceHintDrawable = ContextCompat.getDrawable(context, R.drawable.kbd_hint_voice).mutate();
            voiceHintDrawable.setColorFilter(keyColors.keyTextColors.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
        }
        return voiceHintDrawable;
    }

}
