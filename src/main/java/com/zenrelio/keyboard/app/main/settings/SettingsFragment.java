/*
 * Shows the settings screen as an expandable list of groups and items that SettingsGroupsFactory
 * builds for an app language, and acts on item clicks by comparing titles with localized strings
 * that loadStrings stores in fields. Navigation items are passed to the host activity through
 * SettingsMainListener, which is bound in onAttach, while sign-out is handled directly. The
 * language dialog keeps the choice in pendingLanguage and, on accept, saves it, sets the activity
 * result, reloads the strings and rebuilds the list. Between onAttach and onDetach the fragment is
 * also registered as a preference callback, and most preference changes rebuild the list.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.sync.CloudSync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The adapter calls onGroupSelected through OnGroupSelectedListener when a group header is chosen,
 * and AppPreferences calls onPreferenceChanged through its callback interface.
 */
public class SettingsFragment extends androidx.fragment.app.Fragment
        implements SettingsListAdapter.OnGroupSelectedListener, AppPreferences.PreferenceChangeCallback {

    private ExpandableListView expandableListView;
    /**
     * Group order follows the map's insertion order, and settingsGroups copies the keys in that
     * order, so an ExpandableListView group position indexes both structures.
     */
    private LinkedHashMap<SettingsGroup, List<SettingsItem>> itemsByGroup;
    private List<SettingsGroup> settingsGroups;
    private SettingsListAdapter settingsAdapter;

    /**
     * These localized titles serve only as match keys for clicks, so they must be loaded in the
     * same language as the list built by the factory; a mismatched language makes no branch match.
     */
    private String groupGeneral;
    private String groupLegal;
    private String groupAboutUs;

    private String keyboardLanguageTitle;
    private String appLanguageTitle;
    private String signOutTitle;
    private String termsTitle;
    private String privacyTitle;
    private String aboutDeveloperTitle;
    private String rateAppTitle;
    private String shareAppTitle;

    private String languageDialogTitle;
    private String englishLabel;
    private String turkishLabel;
    private String cancelLabel;
    private String acceptLabel;

    private Resources localeResources;
    /**
     * Language code picked in the dialog, "en" or "tr". Cancel sets it back to null, but after
     * accept it keeps its value.
     */
    private String pendingLanguage;
    private AlertDialog languageDialog;
    private SettingsMainListener mainListener;
    /**
     * Shared by both posted expand runnables, which read it when they run rather than when they
     * were posted.
     */
    private int groupIndex;

    /**
     * The host activity must implement this interface; onAttach enforces that with a cast.
     */
    public interface SettingsMainListener {
        void openKeyboardLanguage();
        void openTerms();
        void openPrivacy();
        void shareApp();
        void rateApp();
        void openAboutDeveloper();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_main, container, false);

        expandableListView = (ExpandableListView) v.findViewById(R.id.expandable_listview);
        // The list is first built in the language stored in preferences.
        itemsByGroup = SettingsGroupsFactory.buildSettingsGroups(getActivity(), AppPreferences.getInstance().getAppLanguage());
        settingsGroups = new ArrayList<>(itemsByGroup.keySet());

        settingsAdapter = new SettingsListAdapter(getActivity(),this,  settingsGroups, itemsByGroup);
        expandableListView.setAdapter(settingsAdapter);

        //ON EXPAND A GROUP
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            // Calling setSelectedGroup scrolls the list so the expanded group's header sits at the
            // top.
            public void onGroupExpand(int groupPosition)
            {
                // bring the opened group to the top of the list
                expandableListView.setSelectedGroup(groupPosition);
            }
        });

        // ON COLLAPSE A GROUP
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Fills the title fields that the click listener below compares against, in the same
        // stored language used to build the list.
        loadStrings(AppPreferences.getInstance().getAppLanguage());

        //ON CLICK AN ITEM
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Routing happens in two steps. The clicked group is found by its title, and the
                // clicked item by its title within that group's list, all ignoring case. For
                // example, an item in the General group titled like appLanguageTitle opens the
                // language dialog. Titles that match nothing do nothing.
                if (settingsGroups.get(groupPosition).getTitle().equalsIgnoreCase(groupGeneral)) {

                    if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(keyboardLanguageTitle)) {
                        mainListener.openKeyboardLanguage();
                    } else if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(appLanguageTitle)) {
                        showLanguageDialog();
                    } else if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(signOutTitle)) {
                        // Sign-out goes to both the Google games API and cloud sync here instead
                        // of through mainListener.
                        GoogleApiHelper.getInstance().signOutGamesApi();
                        CloudSync.getInstance().logOut();
                    }

                } else if (settingsGroups.get(groupPosition).getTitle().equalsIgnoreCase(groupLegal)) {

                    if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(termsTitle)) {
                        mainListener.openTerms();
                    } else if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(privacyTitle)) {
                        mainListener.openPrivacy();
                    }

                } else if (settingsGroups.get(groupPosition).getTitle().equalsIgnoreCase(groupAboutUs)) {

                    if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(rateAppTitle)) {
                        mainListener.rateApp();
                    } else if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(shareAppTitle)) {
                        mainListener.shareApp();
                    } else if (itemsByGroup.get(settingsGroups.get(groupPosition)).get(childPosition).getTitle().equalsIgnoreCase(aboutDeveloperTitle)) {
                        mainListener.openAboutDeveloper();
                    }

                }

                // Returning false reports that this listener did not consume the click.
                return false;
            }

        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void loadStrings(String lang) {
        // The Resources come from the context that LocaleHelper returns for lang, so every string
        // below is read in that language, not in the fragment's current locale.
        localeResources = LocaleHelper.updateResources(getActivity(), lang).getResources();
        // A NullPointerException, as when getActivity returns null, is swallowed so that the
        // string fields still load.
        try {
            ((SettingsActivity) getActivity()).setTopBarIcon(localeResources.getString(R.string.icon_topbar_settings));
        } catch (NullPointerException np) {}


        groupGeneral = localeResources.getString(R.string.settings_group_general);
        groupLegal = localeResources.getString(R.string.settings_group_legal);
        groupAboutUs = localeResources.getString(R.string.settings_group_about_us);

        keyboardLanguageTitle = localeResources.getString(R.string.activity_store_kbd_lang_title);
        appLanguageTitle = localeResources.getString(R.string.activity_store_app_lang_title);
        signOutTitle = localeResources.getString(R.string.sign_out);
        termsTitle = localeResources.getString(R.string.option_menu_terms_of_service);
        privacyTitle = localeResources.getString(R.string.option_menu_privacy_and_policy);
        rateAppTitle = localeResources.getString(R.string.rate_the_app);
        shareAppTitle = localeResources.getString(R.string.dialog_before_share_title);
        aboutDeveloperTitle = localeResources.getString(R.string.item_title_about_developer);

        languageDialogTitle = localeResources.getString(R.string.select_app_language);
        englishLabel = localeResources.getString(R.string.language_english);
        turkishLabel = localeResources.getString(R.string.language_turkish);
        cancelLabel = localeResources.getString(R.string.generic_cancel);
        acceptLabel = localeResources.getString(R.string.generic_accept);
    }


    // show the AlertDialog with the available languages (the current app language is checked)
    private void showLanguageDialog() {
        // "tr" selects index 1 and any other stored code selects index 0, matching the item order
        // in showLanguageDialogAt.
        int checkedItemIndex = AppPreferences.getInstance().getAppLanguage().equals("tr") ? 1 : 0;
        showLanguageDialogAt(checkedItemIndex);
    }

    /** Show dialog for selecting app language with the given item checked */
    public void showLanguageDialogAt(int checkedItemIndex) {

        // Index 0 is English and index 1 is Turkish, the same order the switch below relies on.
        final CharSequence[] items = new CharSequence[]{
                englishLabel, turkishLabel
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(languageDialogTitle);
        // Tapping an option only records the code and shows a toast; nothing is saved until
        // accept.
        builder.setSingleChoiceItems(items, checkedItemIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        pendingLanguage = "en";
                        Toast.makeText(getActivity(), englishLabel, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        pendingLanguage = "tr";
                        Toast.makeText(getActivity(), turkishLabel, Toast.LENGTH_LONG).show();
                        break;
                }

            }
        });


        builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Clearing the choice keeps a later accept or preference rebuild from using a
                // choice that was dismissed.
                pendingLanguage = null;
                languageDialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingLanguage = null;
            }
        });

        builder.setPositiveButton(acceptLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // When no option was tapped, the stored language is reused, so accepting straight
                // away saves the current language again.
                if (pendingLanguage == null || pendingLanguage.isEmpty()) {
                    pendingLanguage = AppPreferences.getInstance().getAppLanguage();
                }
                AppPreferences.getInstance().setAppLanguage(pendingLanguage);

                final Intent data = new Intent();
                data.putExtra("selected_language", pendingLanguage);
                // The caller of the activity receives RESULT_OK with the chosen code under
                // "selected_language".
                getActivity().setResult(Activity.RESULT_OK, data);

                AnalyticsTracker.getInstance().trackLanguageSelected(pendingLanguage);

                // The strings are reloaded before the rebuild so that click matching and the new
                // list use the same language.
                loadStrings(pendingLanguage);
                itemsByGroup = SettingsGroupsFactory.buildSettingsGroups(getActivity(), pendingLanguage);
                settingsGroups = new ArrayList<>(itemsByGroup.keySet());

                // Only the adapter gets the new map; settingsGroups is reassigned just above so
                // that click lookups use the same groups.
                settingsAdapter.setData(itemsByGroup);

                languageDialog.dismiss();
            }
        });

        languageDialog = builder.create();
        languageDialog.show();
    }

    /** Called when a group is selected. */
    @Override
    public void onGroupSelected(final int groupPosition) {
        // Tapping a header toggles it. An expanded group collapses and a collapsed one expands,
        // and expanding also fires the scroll-to-top listener.
        if (expandableListView.isGroupExpanded(groupPosition)) {
            expandableListView.collapseGroup(groupPosition);
        }
        else {
            expandableListView.expandGroup(groupPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement SettingsMainListener, the ClassCastException is
            // rethrown with a message naming the context.
            mainListener = (SettingsMainListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSettingsMainListener");
        }

        // Registration here is paired with removal in onDetach, so preference changes reach this
        // fragment only while it is attached.
        AppPreferences.getInstance().addCallback(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainListener = null;

        AppPreferences.getInstance().removeCallback(this);
    }

    /** Expand last group */
    public void expandLastGroup() {
        // Uses the last index of the current group list, i.e. the last group in factory order.
        groupIndex = settingsGroups.size()-1;
        // Posting defers the expand until the list view handles its message queue, for example
        // after its adapter has laid out the rows.
        expandableListView.post(new Runnable() {
            @Override
            public void run() {
                expandableListView.expandGroup(groupIndex);
            }
        });
    }

    /** Expand typing group */
    public void expandTypingGroup() {
        // Fixed position 1, which is the second group in the factory's order.
        groupIndex = 1;
        expandableListView.post(new Runnable() {
            @Override
            public void run() {
                expandableListView.expandGroup(groupIndex);
            }
        });
    }

    @Override
    public void onPreferenceChanged(int prefKeyId) {

        // The rebuild uses the dialog's choice if one is held and otherwise the stored app
        // language.
        if (pendingLanguage == null || pendingLanguage.isEmpty()) {
            pendingLanguage = AppPreferences.getInstance().getAppLanguage();
        }

        // rebuild the groups so the items show the current preference values
        Context ctx = getActivity();
        // getActivity returns null once the fragment is detached, so in that case no rebuild is
        // done.
        if (ctx != null) {
            // Changes to keyboard size, vibration or vibration-enabled skip the rebuild, and every
            // other key rebuilds the whole list.
            if (prefKeyId != R.string.pref_key_keyboard_size
                    && prefKeyId != R.string.pref_key_vibration
                    && prefKeyId != R.string.pref_key_vibration_enabled) {
                itemsByGroup = SettingsGroupsFactory.buildSettingsGroups(getActivity(), pendingLanguage);
                settingsGroups = new ArrayList<>(itemsByGroup.keySet());

                settingsAdapter.setData(itemsByGroup);
            }
        }
    }


}
