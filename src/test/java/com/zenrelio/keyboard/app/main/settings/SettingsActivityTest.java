/*
 * Robolectric tests that drive the settings screen the way each entry point opens it: plain, from
 * a journey day, or from the keyboard's languages button. The entry point is chosen by the extras
 * on the start intent. The helpers start the activity and reach the rows of its expandable list
 * through the list's own adapter. Each test then acts on a switch, slider, dialog or page. It
 * checks the stored preferences, the activity's result, or the next intent the activity started.
 */
package com.zenrelio.keyboard.app.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.d.a_2;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.language.Language;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;
import com.zenrelio.keyboard.utils.AgreementStatus;
import com.zenrelio.keyboard.utils.AgreementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() runs the activity through create, start and resume. Idling afterwards lets work
     * posted during start-up run, such as page fragments and the rate-us dialog, before a test
     * looks them up.
     */
    private static SettingsActivity start(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent settingsIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
    }

    private static ExpandableListView list(SettingsActivity activity) {
        return activity.findViewById(R.id.expandable_listview);
    }

    /** The row the list shows for this child, made by the list's adapter. */
    private static View row(SettingsActivity activity, int group, int child) {
        ExpandableListView list = list(activity);
        // With a null convertView the adapter builds a fresh row bound like the shown one. Its
        // switch and slider listeners therefore write the same settings, and no layout pass is
        // needed.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static void toggle(SettingsActivity activity, int group, int child) {
        Switch settingSwitch = row(activity, group, child).findViewById(R.id.categoryTitle);
        // Flipping the current state toggles the setting whatever it was, and fires the switch's
        // change listener.
        settingSwitch.setChecked(!settingSwitch.isChecked());
    }

    @Test
    public void switchesAndSlidersReachTheKeyboard() {
        // MainActivity's settings icon: no extras
        SettingsActivity activity = start(settingsIntent());
        AppPreferences prefs = AppPreferences.getInstance();
        a_2 keyboard = a_2.a();
        // A snapshot taken before the toggles; each assertion below expects its inverse, so the
        // test holds from any starting preferences.
        boolean predictions = keyboard.f(), emoji = prefs.isEmojiPredictionEnabled(), autoCorrect = keyboard.j(),
                capitalize = keyboard.i(), doubleSpace = keyboard.x(), comma = keyboard.E(), swipe = keyboard.m(),
                sound = keyboard.q(), preview = keyboard.o(), numbers = keyboard.C(), hints = keyboard.D(),
                arrows = prefs.isArrowsKeyEnabled();

        // Twelve switches in all: group 1 children 0 to 6, group 2 child 1 and group 3 children 1
        // to 4, one for each snapshot value above.
        for (int child = 0; child < 7; child++) toggle(activity, 1, child);
        toggle(activity, 2, 1);
        for (int child = 1; child < 5; child++) toggle(activity, 3, child);
        ((SeekBar) row(activity, 2, 0).findViewById(R.id.kbd_resize)).setProgress(100);
        ((SeekBar) row(activity, 3, 0).findViewById(R.id.kbd_resize)).setProgress(100);

        assertEquals(!predictions, keyboard.f());
        assertEquals(!emoji, prefs.isEmojiPredictionEnabled());
        assertEquals(!autoCorrect, keyboard.j());
        assertEquals(!capitalize, keyboard.i());
        assertEquals(!doubleSpace, keyboard.x());
        assertEquals(!comma, keyboard.E());
        assertEquals(!swipe, keyboard.m());
        assertEquals(!sound, keyboard.q());
        assertEquals(!preview, keyboard.o());
        assertEquals(!numbers, keyboard.C());
        assertEquals(!hints, keyboard.D());
        assertEquals(!arrows, prefs.isArrowsKeyEnabled());
        // Both sliders were set to progress 100. One is read back unscaled as 100, and the other
        // is stored as a keyboard size of 0.6.
        assertEquals(100, keyboard.z());
        assertEquals(0.6f, prefs.getKeyboardSize(), 0.001f);
    }

    private static void clickChild(SettingsActivity activity, int group, int child) {
        ExpandableListView list = list(activity);
        // getFlatListPosition counts only the children of expanded groups, so the group is opened
        // before its child's position is looked up.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emojiSuggestionPageCompletesJourneyDay13() {
        AppPreferences prefs = AppPreferences.getInstance();
        // With day 12 current and 13 unlocked, toggling the emoji suggestion must move the current
        // day to 13.
        prefs.setJourneyCurrentDay(12);
        prefs.setJourneyUnlockDay(13);
        boolean emoji = prefs.isEmojiPredictionEnabled();
        // JourneyActivity, day 13
        SettingsActivity activity = start(settingsIntent().putExtra("extra_go_to_emojis_suggestion", true));

        // The extra opens the page with group 1 already expanded.
        assertTrue(list(activity).isGroupExpanded(1));
        toggle(activity, 1, 1);
        assertEquals(!emoji, prefs.isEmojiPredictionEnabled());
        assertEquals(13, prefs.getJourneyCurrentDay());
    }

    private static void tapLanguage(RecyclerView languages, String name) {
        for (int i = 0; i < languages.getChildCount(); i++) {
            View row = languages.getChildAt(i);
            TextView text = row.findViewById(R.id.text_name);
            // getText returns a CharSequence, so contentEquals compares its text rather than its
            // identity.
            if (text != null && name.contentEquals(text.getText())) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Only rows laid out as children are searched; a name not among them fails the test.
        throw new AssertionError("no row " + name);
    }

    private static List<String> activeLanguageIds() {
        List<String> ids = new ArrayList<>();
        for (Language language : LanguageManager.getInstance().getAvailableLanguages()) ids.add(language.getId());
        // Sorted, so the comparisons below do not depend on the manager's order.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void keyboardLanguagesOneToThree() {
        // the keyboard's "languages" button
        SettingsActivity activity = start(settingsIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extra_go_to_langauges", true).putExtra("coming_from_kb", true));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("fragment_languages");
        RecyclerView languages = fragment.getView().findViewById(R.id.recycler_view);
        // Three languages are active at the start.
        assertEquals(Arrays.asList("en_US", "tr", "tr_Q"), activeLanguageIds());

        tapLanguage(languages, "English (QWERTY)");
        tapLanguage(languages, "Türkçe (QWERTY)");
        // Two taps turned English and Türkçe (QWERTY) off, leaving only tr.
        assertEquals(Arrays.asList("tr"), activeLanguageIds());
        tapLanguage(languages, "Türkçe (Turkish)");  // the last one stays
        assertEquals(Arrays.asList("tr"), activeLanguageIds());
        tapLanguage(languages, "English (QWERTY)");
        // A tap on an inactive language turns it back on.
        assertEquals(Arrays.asList("en_US", "tr"), activeLanguageIds());

        activity.onBackPressed();  // back to the keyboard
        // Opened from the keyboard, back finishes the activity instead of showing another settings
        // page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLanguageIsAppliedAndReturned() {
        SettingsActivity activity = start(settingsIntent());
        clickChild(activity, 0, 1);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Index 0 chooses the first item, and the positive button confirms it.
        shadowOf(dialog).clickOnItem(0);  // English
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("en", AppPreferences.getInstance().getAppLanguage());
        assertEquals("en", LocaleHelper.getLanguage2(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen language is also handed back to the caller as the result, under
        // selected_language.
        assertEquals("en", shadowOf(activity).getResultIntent().getStringExtra("selected_language"));
    }

    @Test
    public void termsAndPrivacyOpenTheAgreementScreen() {
        SettingsActivity activity = start(settingsIntent());
        // Group 4 child 0 is the terms and child 1 the privacy policy. Both open the same
        // agreement screen but under different status extras.
        clickChild(activity, 4, 0);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(AgreementType.SETTINGS, terms.getSerializableExtra("agreementType"));
        assertEquals(AgreementStatus.NOT_ACCEPTED, terms.getSerializableExtra("userAgreementType"));

        clickChild(activity, 4, 1);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementType.SETTINGS, privacy.getSerializableExtra("agreementType"));
        assertEquals(AgreementStatus.NOT_ACCEPTED, privacy.getSerializableExtra("privacyPolicyType"));
    }

    @Test
    public void rateUsPageStoresTheRatingAndOpensTheStore() {
        // JourneyActivity, day 3
        SettingsActivity activity = start(settingsIntent().putExtra("extra_go_to_rate_us", true));
        RateUsDialogFragment rateUs = (RateUsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_rate_us");
        rateUs.getDialog().findViewById(R.id.star5).performClick();
        // Idling 800 ms of looper time lets the delayed work after the tap run, storing the rating
        // and opening the store.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);

        assertEquals(5, AppPreferences.getInstance().getRating());
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store is opened through a market: URI naming this app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void shareUsPageSharesTheStoreLink() {
        // JourneyActivity, day 14
        SettingsActivity activity = start(settingsIntent().putExtra("extra_go_to_share_us", true));
        // The share page starts a chooser at once. The chooser's EXTRA_INTENT holds the actual
        // send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void aboutTheDeveloperOpensItsPage() {
        SettingsActivity activity = start(settingsIntent());
        // Group 5 child 2 replaces the page with the about-the-developer fragment under its tag.
        clickChild(activity, 5, 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment_about_developer")
                instanceof AboutDevelopFragment);
    }

    @Test
    public void signOutForgetsTheGoogleAccount() {
        AppPreferences.getInstance().setGoogleEmail("user@example.com");
        SettingsActivity activity = start(settingsIntent());
        clickChild(activity, 0, 2);
        // Signing out clears the stored account and also turns off the automatic sign-in on start.
        assertNull(AppPreferences.getInstance().getGoogleEmail());
        assertFalse(AppPreferences.getInstance().isAutoStartSignIn());
    }
}
