/*
 * Builds the model for a settings screen: six titled groups, each with an icon and a list of
 * items, with every label read in the requested language. Each toggle's on/off state is copied
 * from the shared AppPreferences instance at build time. The groups go into a LinkedHashMap, so
 * iteration follows insertion order: General, Typing, Key feedback, Display, Legal, About us.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no state; its only member is one static builder method.
 */
public class SettingsGroupsFactory {

    /**
     * Builds a new map on each call; the languageCode argument, not the activity's current locale,
     * picks the language of every string placed in the map.
     */
    public static LinkedHashMap<SettingsGroup, List<SettingsItem>> buildSettingsGroups(Activity activity, String languageCode) {

        // Reads all labels from the resources of the context that LocaleHelper returns, so they
        // follow languageCode; the application context is passed in, not the activity itself.
        Context ctx = LocaleHelper.updateResources(activity.getApplicationContext(), languageCode);
        Resources localeResources = ctx.getResources();
        // Runs before any AppPreferences.getInstance() call below; those calls supply the on/off
        // state for the Typing, feedback and Display toggles.
        AppPreferences.getOrCreate(ctx);

        LinkedHashMap<SettingsGroup, List<SettingsItem>> groupedItems =
                new LinkedHashMap<SettingsGroup, List<SettingsItem>>();

        //GROUP 1: GENERAL
        List<SettingsItem> general = new ArrayList<>();
        // Action rows take a null preference key and false as their state; only their title
        // matters here.
        general.add(new SettingsItem( localeResources.getString(R.string.activity_store_kbd_lang_title), null, false));
        general.add(new SettingsItem( localeResources.getString(R.string.activity_store_app_lang_title), null, false));
        general.add(new SettingsItem( localeResources.getString(R.string.sign_out), null, false));

        //GROUP 2: TYPING
        List<SettingsItem> typing = new ArrayList<>();
        // Toggle rows take three arguments: a title, a preference key read from string resources,
        // and the current stored value.
        typing.add(new SettingsItem(localeResources.getString(R.string.pref_title_predictions),
                localeResources.getString(R.string.pref_key_title_predictions), AppPreferences.getInstance().isPredictionsEnabled()));

        typing.add(new SettingsItem( localeResources.getString(R.string.pref_title_emoji_prediction),
                localeResources.getString(R.string.pref_key_title_emoji_prediction), AppPreferences.getInstance().isEmojiPredictionEnabled()));

        typing.add(new SettingsItem(localeResources.getString(R.string.pref_title_auto_correct),
                localeResources.getString(R.string.pref_key_title_auto_correct), AppPreferences.getInstance().isAutoCorrectEnabled()));

        typing.add(new SettingsItem( localeResources.getString(R.string.pref_title_auto_capitalize),
                localeResources.getString(R.string.pref_key_title_auto_capitalize), AppPreferences.getInstance().isAutoCapitalizeEnabled()));

        typing.add(new SettingsItem( localeResources.getString(R.string.pref_title_double_space_period),
                localeResources.getString(R.string.pref_key_title_double_space_period), AppPreferences.getInstance().isDoubleSpacePeriodEnabled()));

        typing.add(new SettingsItem(localeResources.getString(R.string.pref_title_space_after_comma),
                localeResources.getString(R.string.pref_key_title_space_after_comma), AppPreferences.getInstance().isSpaceAfterCommaEnabled()));

        typing.add(new SettingsItem( localeResources.getString(R.string.pref_title_swipe),
                localeResources.getString(R.string.pref_key_title_swipe), AppPreferences.getInstance().isSwipeEnabled()));


        //GROUP 3: KEY + FEEDBACK
        List<SettingsItem> keyFeedback = new ArrayList<>();
        // Vibration's state is the constant true; no preference is read for this item, while sound
        // below reads its stored value.
        keyFeedback.add(new SettingsItem(localeResources.getString(R.string.pref_title_vibration),
                localeResources.getString(R.string.pref_key_title_vibration), true));

        keyFeedback.add(new SettingsItem( localeResources.getString(R.string.pref_title_sound),
                localeResources.getString(R.string.pref_key_title_sound), AppPreferences.getInstance().isSoundEnabled()));


        //GROUP 4: DISPLAY
        List<SettingsItem> displaySettings = new ArrayList<>();
        // Keyboard size also gets the constant true, and its key resource is
        // pref_key_keyboard_size rather than a pref_key_title_ name.
        displaySettings.add(new SettingsItem( localeResources.getString(R.string.pref_title_keyboard_size),
                localeResources.getString(R.string.pref_key_keyboard_size), true));

        displaySettings.add(new SettingsItem(localeResources.getString(R.string.pref_title_key_preview),
                localeResources.getString(R.string.pref_key_title_key_preview), AppPreferences.getInstance().isPreviewEnabled()));

        displaySettings.add(new SettingsItem( localeResources.getString(R.string.pref_title_numbers_row),
                localeResources.getString(R.string.pref_key_title_numbers_row), AppPreferences.getInstance().isNumbersRowEnabled()));

        displaySettings.add(new SettingsItem(localeResources.getString(R.string.pref_title_symbols_hints),
                localeResources.getString(R.string.pref_key_title_symbols_hints), AppPreferences.getInstance().isSymbolsHintsEnabled()));

        displaySettings.add(new SettingsItem( localeResources.getString(R.string.pref_title_arrows_key),
                localeResources.getString(R.string.pref_key_title_arrows_key), AppPreferences.getInstance().isArrowsKeyEnabled()));


        //GROUP 5: LEGAL
        List<SettingsItem> legal = new ArrayList<>();
        // Legal rows follow the same pattern as the General rows: a null key and a false state.
        legal.add(new SettingsItem(localeResources.getString(R.string.option_menu_terms_of_service),  null, false));
        legal.add(new SettingsItem(localeResources.getString(R.string.option_menu_privacy_and_policy), null, false));


        //GROUP 6: ABOUT US
        List<SettingsItem> otherInfo = new ArrayList<>();
        // These three rows also carry no preference key or stored state.
        otherInfo.add(new SettingsItem( localeResources.getString(R.string.rate_the_app), null, false));
        otherInfo.add(new SettingsItem( localeResources.getString(R.string.dialog_before_share_title), null, false));
        otherInfo.add(new SettingsItem( localeResources.getString(R.string.pref_title_about_developer), null, false));


        // The order of these six puts sets the order the groups are iterated in. Each group's
        // header pairs a localized title with a drawable resource id.
        groupedItems.put(new SettingsGroup(localeResources.getString(R.string.settings_group_general), R.drawable.icon_settings_group_general), general);
        groupedItems.put(new SettingsGroup(localeResources.getString(R.string.settings_group_typing), R.drawable.icon_settings_group_typing), typing);
        groupedItems.put(new SettingsGroup(localeResources.getString(R.string.settings_group_key_feedback), R.drawable.icon_settings_group_key_feedback), keyFeedback);
        groupedItems.put(new SettingsGroup(localeResources.getString(R.string.settings_group_display_settings), R.drawable.icon_settings_group_display_settings), displaySettings);
        groupedItems.put(new SettingsGroup(localeResources.getString(R.string.settings_group_legal), R.drawable.icon_settings_group_legal), legal);
        groupedItems.put(new SettingsGroup(localeResources.getString(R.string.settings_group_about_us), R.drawable.icon_settings_group_about_us), otherInfo);

        // The booleans were copied when the items were built, so a preference changed later shows
        // only in a map built afterwards.
        return groupedItems;
    }


}
