/*
 * Turns a ThemeSettings into the KeyboardThemeResources the keyboard draws with: background and
 * space-bar colours from the background item, key drawables from ThemeDrawables at the chosen
 * transparency, text colour state lists from the settings' colours, and a white or black icon set
 * picked by the accent colour. As a ThemeLoader it lists no themes, does nothing on delete, and
 * answers every resource request from CustomThemeManager's preview settings, ignoring the
 * ThemeInfo it is given. CustomThemeManager must therefore be initialised before getResources is
 * called.
 */
package com.zenrelio.keyboard.themes.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;

import com.android.inputmethod.keyboard.o;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.customkeyboard.ThemeSettings;
import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundItem;
import com.zenrelio.keyboard.app.customkeyboard.preview.PreviewDrawableFactory;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeLoader;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomThemeProvider extends ThemeLoader {

    private Context context;

    public CustomThemeProvider(Context context) {
        this.context = context;
    }

    public static KeyboardThemeResources buildResources(Context context, ThemeSettings settings) {

        BackgroundItem background = settings.background;

        PreviewDrawableFactory.setKeyboardStyle(settings);

        ThemeDrawables.setAlpha(settings.progress);
        PreviewDrawableFactory.createNormalPreview(context);
        PreviewDrawableFactory.setAlpha(0);
        PreviewDrawableFactory.createPressedPreview(context);
        ThemeDrawables.setAlpha(settings.progress);
        PreviewDrawableFactory.createAccentPreview(context);
        ThemeDrawables.setAlpha(0);
        PreviewDrawableFactory.createPressedPreview(context);
        ThemeDrawables.setAlpha(0);
        PreviewDrawableFactory.createNormalPreview(context);
        ThemeDrawables.setAlpha(0);
        PreviewDrawableFactory.createPressedPreview(context);

        PreviewDrawableFactory.createSimplePreview(context);
        PreviewDrawableFactory.createSimplePreview(context);

        KeyboardThemeResources resources = new KeyboardThemeResources();
        // initialize our resource set
        resources.keyBackground = background.getDrawableOrColor();

        resources.spaceStyle = new KeyboardThemeResources.SpaceStyle();
        resources.spaceStyle.background = new ColorDrawable(background.borderColor);
        resources.spaceStyle.backgroundColor = background.borderColor;
        resources.spaceStyle.iconColor = background.shadowColor;
        resources.spaceStyle.textColor = background.shadowColor;

        // The alpha passed is progress when settings.settings.visible is true and 100 otherwise;
        // for example progress 40 gives 40 with visible true and 100 with visible false. It is the
        // last setAlpha call before the three ThemeDrawables loads below.
        ThemeDrawables.setAlpha(settings.settings.visible ? settings.progress : 100);
        resources.keyDrawables = new ThemeDrawables(context, settings.mode.dark).loadCustomKeys();

        // newDrawable gives the special keys and the hint their own Drawable instances built from
        // the same constant state as the normal key, pressed key and shadow drawables, so bounds
        // and state set on one do not move the other.
        resources.keyDrawables.keySpecialBackground = resources.keyDrawables.keyBackground.getConstantState().newDrawable();
        resources.keyDrawables.keySpecialPressedBackground = resources.keyDrawables.keyPressedBackground.getConstantState().newDrawable();
        resources.keyDrawables.keyHint = resources.keyDrawables.keyShadow.getConstantState().newDrawable();

        resources.keyColors = new KeyboardThemeResources.KeyColors();
        // The pressed state is listed before the empty default state because a ColorStateList uses
        // the first matching entry and an empty state set matches everything; ordinary key text
        // uses the same colour in both states.
        resources.keyColors.keyTextColors = new ColorStateList(new int[][] {new int[] {android.R.attr.state_pressed}, new int[0]}, new int[] {settings.getBackgroundColor(), settings.getBackgroundColor()});
        // Special keys show the secondary text colour while pressed and the accent colour
        // otherwise.
        resources.keyColors.specialKeyTextColors = new ColorStateList(new int[][] {new int[] {android.R.attr.state_pressed}, new int[0]}, new int[] {settings.getSecondaryTextColor(), settings.getAccentColor()});

        // These share the list objects built above rather than copies, so hint and shadow colours
        // equal the special-key colours and pressed colours equal the key text colours.
        resources.keyColors.hintTextColors = resources.keyColors.specialKeyTextColors;
        resources.keyColors.keyPressedColors = resources.keyColors.keyTextColors;
        resources.keyColors.keyShadowColors = resources.keyColors.specialKeyTextColors;

        resources.buttonStyle = new ThemeDrawables(context, settings.mode.dark).loadCustomMore();
        // Pressed buttons use the active icon colour, otherwise the normal icon colour.
        resources.buttonStyle.textColors = new ColorStateList(new int[][] {new int[] {android.R.attr.state_pressed}, new int[0]}, new int[] {settings.getIconActiveColor(), settings.getIconColor()});

        resources.iconStyle = new ThemeDrawables(context, settings.mode.dark).loadCustomPopup();
        resources.iconStyle.textColor = settings.getBackgroundColor();

        // The navigation bar uses the same border colour as the space bar.
        resources.navigationBarColor = background.borderColor;

        // mutate() gives this drawable its own state before it is passed to o.a with the primary
        // text colour, so changes made to it do not spread to other users of the same resource.
        resources.candidateBackground = ViewUtils.getDrawable(context, R.drawable.kbd_sym_emoji).mutate();
        resources.candidateBackground = o.a(resources.candidateBackground, settings.getPrimaryTextColor());

        // toolbar and popup
        resources.toolbarDrawables = new KeyboardThemeResources.ToolbarDrawables();
        resources.popupDrawables = new KeyboardThemeResources.PopupDrawables();

        // the light accent preset uses the white icon set, every other accent the black one
        if (settings.getAccentColor() == 0xfff2f2f2) {
            resources.toolbarDrawables.shiftIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_default);
            resources.toolbarDrawables.shiftedIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_pressed);
            resources.toolbarDrawables.capsLockIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_shift_locked);
            resources.panelBackground = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_delete);
            resources.popupBackground = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_space);
            resources.popupDrawables.enterIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.popupDrawables.goIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.popupDrawables.searchIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_action_search);
            resources.popupDrawables.sendIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.popupDrawables.nextIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
            resources.popupDrawables.doneIcon = ViewUtils.getDrawable(context, R.drawable.custom_white_kbd_sym_action_enter);
        } else {
            resources.toolbarDrawables.shiftIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_default);
            resources.toolbarDrawables.shiftedIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_pressed);
            resources.toolbarDrawables.capsLockIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_shift_locked);
            resources.panelBackground = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_delete);
            resources.popupBackground = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_space);
            resources.popupDrawables.enterIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.popupDrawables.goIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.popupDrawables.searchIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_action_search);
            resources.popupDrawables.sendIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.popupDrawables.nextIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
            resources.popupDrawables.doneIcon = ViewUtils.getDrawable(context, R.drawable.custom_black_kbd_sym_action_enter);
        }

        // Called only after every field above has been assigned.
        resources.fillColorGroups();
        return resources;
    }

    @Override
    public List<ThemeInfo> getThemes() {
        // Returns a new empty list on each call, so custom themes are not listed through this
        // loader.
        return new ArrayList<>();
    }

    @Override
    public KeyboardThemeResources getResources(ThemeInfo info) {
        // The ThemeInfo argument is not used; after CustomThemeManager.activate the preview
        // settings are the active settings, so this renders the activated theme.
        ThemeSettings settings = CustomThemeManager.getInstance().getPreviewSettings();
        return CustomThemeProvider.buildResources(context, settings);
    }

    @Override
    public void deleteTheme(ThemeInfo theme) {
    }
}
