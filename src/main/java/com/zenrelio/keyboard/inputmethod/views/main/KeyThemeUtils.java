package com.zenrelio.keyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.common.StringUtils;
import com.zenrelio.keyboard.inputmethod.views.KeyboardTextSizes;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

/**
 * Helper class for key theme utilities.
 *
 * This class is responsible for providing theme-specific information
 * for keys, such as colors, text size, and key backgrounds.
 */
public class KeyThemeUtils {

    // Marker drawables used to find out which background a key selects
    private static final ColorDrawable redDrawable = new ColorDrawable(Color.RED);
    private static final ColorDrawable greenDrawable = new ColorDrawable(Color.GREEN);
    private static final ColorDrawable blueDrawable = new ColorDrawable(Color.BLUE);

    /**
     * Returns the appropriate drawable for a key, based on its state and theme.
     *
     * @param key    The key to retrieve the drawable for.
     * @param theme  The keyboard theme resources.
     * @param isPressed True if the key is being pressed.
     * @return The key's drawable based on the theme and state.
     */
    public static Drawable getKeyDrawable(Key key, KeyboardThemeResources theme, boolean isPressed) {
        Drawable background = isPressed ? theme.keyDrawables.keySpecialBackground : theme.keyDrawables.keyBackground;
        Drawable pressedBackground = isPressed ? theme.keyDrawables.keySpecialPressedBackground : theme.keyDrawables.keyPressedBackground;
        Drawable shadow = isPressed ? theme.keyDrawables.keyHint : theme.keyDrawables.keyShadow;

        return key.a(background, pressedBackground, shadow);
    }

    /**
     * Returns the text size for the key based on its content.
     *
     * @param key     The key whose text size is to be determined.
     * @param layout  The keyboard's text sizes layout resources.
     * @return The appropriate text size for the key.
     */
    public static float getKeyTextSize(Key key, KeyboardTextSizes layout) {
        return StringUtils.codePointCount(key.c()) == 1
                ? layout.getLetterTextSize()
                : layout.getLabelTextSize();
    }

    /**
     * Returns the text color for the key based on its state and theme.
     *
     * @param key    The key whose text color is required.
     * @param theme  The keyboard theme resources.
     * @param isPressed True if the key is pressed.
     * @return The text color for the key based on the theme and state.
     */
    public static int getKeyTextColor(Key key, KeyboardThemeResources theme, boolean isPressed) {
        ColorStateList colors;

        // Space keys use their own text colors
        if (isSpaceKey(key)) {
            colors = theme.keyColors.hintTextColors;
        } else if (hasCustomBackground(key)) {
            // Use specific text color based on key pressed state
            colors = isPressed ? theme.keyColors.keyPressedColors : theme.keyColors.keyTextColors;
        } else {
            // Colors for all other keys
            colors = isPressed ? theme.keyColors.specialKeyTextColors : theme.keyColors.keyShadowColors;
        }

        return colors.getColorForState(getKeyState(key), colors.getDefaultColor());
    }

    /**
     * Returns the action key icon for the specified key.
     *
     * @param context  The context in which the keyboard is being used.
     * @param keyboard The keyboard containing the key.
     * @param key      The key for which the icon is needed.
     * @param theme    The keyboard theme resources.
     * @return The drawable for the action key icon.
     */
    public static Drawable getActionKeyIcon(Context context, Keyboard keyboard, Key key, KeyboardThemeResources theme) {
        final int primaryCode = key.F();
        if (primaryCode == KeyboardIconsSet.getIconId("shift_key")) {
            return theme.toolbarDrawables.shiftIcon; // Shift key default icon
        }
        if (primaryCode == KeyboardIconsSet.getIconId("shift_key_shifted")) {
            // Choose the correct icon for shifted shift key.
            return keyboard.a.e == 4
                    || keyboard.a.e == 3
                    ? theme.toolbarDrawables.capsLockIcon // Caps lock key
                    : theme.toolbarDrawables.shiftedIcon; // Shift key shifted
        }

        if (key.F() == KeyboardIconsSet.getIconId("delete_key")) {
            return theme.panelBackground; // Delete key icon
        }
        if (isSpaceKey(key)) {
            return theme.popupBackground; // Space key icon
        }
        if (key.F() == KeyboardIconsSet.getIconId("done_key")) {
            return theme.popupDrawables.doneIcon; // Done key icon
        }
        if (key.F() == KeyboardIconsSet.getIconId("search_key")) {
            return theme.popupDrawables.searchIcon; // Search key icon
        }
        if (key.F() == KeyboardIconsSet.getIconId("go_key")) {
            return theme.popupDrawables.goIcon; // Go key icon
        }
        if (key.F() == KeyboardIconsSet.getIconId("send_key")) {
            return theme.popupDrawables.sendIcon; // Send key icon
        }
        if (key.F() == KeyboardIconsSet.getIconId("next_key")) {
            return theme.popupDrawables.nextIcon; // Next key icon
        }
        if (key.F() == KeyboardIconsSet.getIconId("enter_key")) {
            return theme.popupDrawables.enterIcon; // Enter key icon
        }
        if (key.F() == KeyboardIconsSet.getIconId("emoji_action_key")) {
            return theme.candidateBackground; // Emoji action key icon
        }

        return null; // No special icon
    }

    /**
     * Returns the label color for the given key.
     *
     * @param key    The key whose label color is needed.
     * @param theme  The keyboard theme resources.
     * @param isPressed True if the key is pressed.
     * @return The label color for the key.
     */
    public static int getKeyLabelColor(Key key, KeyboardThemeResources theme, boolean isPressed) {
        return getKeyTextColor(key, theme, isPressed);
    }

    /**
     * Returns the drawable state of the background the key selects.
     *
     * @param key The key whose state is needed.
     * @return The state array defining the key's visual state.
     */
    public static int[] getKeyState(Key key) {
        Drawable drawable = key.a(redDrawable, greenDrawable, blueDrawable);
        return drawable.getState();
    }

    /**
     * Returns true if the key is a space key, false otherwise.
     *
     * @param key The key to check.
     * @return True if the key is a space key.
     */
    public static boolean isSpaceKey(Key key) {
        return key.F() == KeyboardIconsSet.getIconId("space_key") || key.F() == KeyboardIconsSet.getIconId("space_key_for_number_layout");
    }

    /**
     * Returns true if the key does not select the second of the given backgrounds.
     *
     * @param key The key to check.
     * @return True if the key has a custom background.
     */
    private static boolean hasCustomBackground(Key key) {
        return key.a(redDrawable, greenDrawable, blueDrawable) != greenDrawable;
    }
}
