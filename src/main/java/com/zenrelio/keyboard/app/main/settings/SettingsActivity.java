/*
 * Hosts the settings list and the sub screens it opens in one placeholder, inside a layout built
 * in code. It carries out the list's actions through SettingsMainListener and the rate dialog's
 * choice through OnRatingListener. On first creation the list fragment is committed synchronously,
 * so onPostCreate can find it by tag and act on the jump extras; onNewIntent does the same when
 * the activity is reused. Sub screens go on the back stack. Sharing the app and rating it can each
 * complete one journey day.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.CustomEditText;
import com.zenrelio.keyboard.api.a.KeyboardPreviewActivity;
import com.zenrelio.keyboard.app.main.settings.languages.LanguagesFragment;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;
import com.zenrelio.keyboard.utils.AgreementStatus;
import com.zenrelio.keyboard.utils.AgreementType;
import com.zenrelio.keyboard.utils.UiHelper;

/**
 * Settings screen host: shows {@link SettingsFragment} and the screens it opens
 * (keyboard languages, about the developer, rating). Callers may ask to jump
 * straight to a screen with the {@code extra_go_to_*} extras; {@code coming_from_kb}
 * marks a start from the keyboard, to which back returns.
 */
public class SettingsActivity extends KeyboardPreviewActivity
        implements SettingsFragment.SettingsMainListener, RateUsDialogFragment.OnRatingListener {

    /**
     * Each extra is a boolean flag read with default false. Only the one handleExtras checks first
     * is acted on.
     */
    public static final String EXTRA_GO_TO_LANGUAGES = "extra_go_to_langauges";
    public static final String EXTRA_COMING_FROM_KB = "coming_from_kb";
    public static final String EXTRA_GO_TO_RATE_US = "extra_go_to_rate_us";
    public static final String EXTRA_GO_TO_EMOJIS_SUGGESTION = "extra_go_to_emojis_suggestion";
    public static final String EXTRA_GO_TO_SHARE_US = "extra_go_to_share_us";

    /**
     * Fragment tags, used to look fragments up again and to name back stack entries.
     */
    private static final String TAG_SETTINGS = "fragment_settings";
    private static final String TAG_LANGUAGES = "fragment_languages";
    private static final String TAG_ABOUT = "fragment_about_developer";
    private static final String TAG_RATE_US = "dialog_rate_us";

    private TextView topBarIcon;
    /**
     * Set when a sub screen is pushed. Recomputed when back pops one, and also set from outside
     * through setSubScreenOpened.
     */
    private boolean subScreenOpened;
    /**
     * Kept per intent, so back can tell a jump from the keyboard apart from a normal start.
     */
    private boolean comingFromKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());

        comingFromKeyboard = getIntent().getBooleanExtra(EXTRA_COMING_FROM_KB, false);

        // A restored activity already has its fragments back from the saved state, so adding the
        // list again would stack a second copy. commitNow makes the fragment findable by tag in
        // onPostCreate.
        if (savedInstanceState == null) {
            final SettingsFragment settingsFragment = new SettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, settingsFragment, TAG_SETTINGS)
                    .commitNow();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the settings list has its views once the activity has started
        if (savedInstanceState == null) {
            // Skipped on restore, so a rotation does not jump to a screen or open the rate dialog
            // a second time.
            handleExtras(getIntent(), (SettingsFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent without the flag keeps the earlier value instead of resetting it to false.
        comingFromKeyboard = intent.getBooleanExtra(EXTRA_COMING_FROM_KB, comingFromKeyboard);
        handleExtras(intent, (SettingsFragment) getSupportFragmentManager().findFragmentByTag(TAG_SETTINGS));
    }

    /** The screen: a top bar, the fragment placeholder and the keyboard demo field with its overlay. */
    private View buildContentView() {
        CoordinatorLayout root = new CoordinatorLayout(this);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);

        topBarIcon = new TextView(this);
        topBarIcon.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels. For example, density 2.0 gives 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        topBarIcon.setPadding(padding, padding, padding, padding);
        column.addView(topBarIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout placeholder = new FrameLayout(this);
        placeholder.setId(R.id.fragment_placeholder);
        // Zero height with weight 1 lets the placeholder take all the height the top bar leaves.
        column.addView(placeholder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        root.addView(column, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The overlay and the demo edit field start hidden and are added after the column, so they
        // draw above it when shown.
        View overlay = new View(this);
        overlay.setId(R.id.overlay);
        overlay.setVisibility(View.GONE);
        root.addView(overlay, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        CustomEditText editText = new CustomEditText(this);
        editText.setId(R.id.edit_text);
        editText.setVisibility(View.GONE);
        CoordinatorLayout.LayoutParams editParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.gravity = Gravity.TOP;
        root.addView(editText, editParams);

        return root;
    }

    private void handleExtras(Intent intent, SettingsFragment settingsFragment) {
        if (intent == null) return;

        // The else-if chain makes the extras exclusive, in this priority: languages, then rate,
        // then share, then emoji suggestions. An intent carrying both languages and rate only
        // opens languages.
        if (intent.getBooleanExtra(EXTRA_GO_TO_LANGUAGES, false)) {
            openKeyboardLanguage();
        } else if (intent.getBooleanExtra(EXTRA_GO_TO_RATE_US, false)) {
            rateApp();
        } else if (intent.getBooleanExtra(EXTRA_GO_TO_SHARE_US, false)) {
            shareApp();
        } else if (intent.getBooleanExtra(EXTRA_GO_TO_EMOJIS_SUGGESTION, false) && settingsFragment != null) {
            settingsFragment.expandTypingGroup();
        }
    }

    /** Shows the top bar icon (an icon-font glyph). */
    public void setTopBarIcon(String icon) {
        if (topBarIcon != null) {
            topBarIcon.setText(icon);
        }
    }

    /** Marks that a sub screen (languages, about) is shown over the settings list. */
    public void setSubScreenOpened(boolean opened) {
        subScreenOpened = opened;
    }

    private void showSubScreen(Fragment fragment, String tag) {
        subScreenOpened = true;
        // replace puts the sub screen in place of the list, and addToBackStack lets back bring the
        // list back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // An open keyboard preview is closed first, and back does nothing else on that press.
        if (isKeyboardShown()) {
            hidePreview();
            return;
        }
        // started from the keyboard straight into a sub screen: back returns to the keyboard
        boolean directSubScreen = comingFromKeyboard && getIntent().getBooleanExtra(EXTRA_GO_TO_LANGUAGES, false);
        if (directSubScreen) {
            finish();
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the count read right after it still includes the
            // entry being popped. A count above 1 therefore means another sub screen stays
            // underneath.
            getSupportFragmentManager().popBackStack();
            subScreenOpened = getSupportFragmentManager().getBackStackEntryCount() > 1;
            return;
        }
        // With nothing on the back stack, back falls through to the default, which closes the
        // settings screen.
        super.onBackPressed();
    }

    @Override
    public void openKeyboardLanguage() {
        showSubScreen(LanguagesFragment.newInstance("settings"), TAG_LANGUAGES);
    }

    @Override
    public void openTerms() {
        openAgreement("userAgreementType");
    }

    @Override
    public void openPrivacy() {
        openAgreement("privacyPolicyType");
    }

    /** Shows the user agreement or the privacy policy from the back end; accepting there only closes it. */
    private void openAgreement(String documentExtra) {
        Intent agreement = new Intent(this, AgreementActivity.class);
        // The document extra is set to NOT_ACCEPTED, which makes the agreement screen show that
        // document. The other document's extra is left unset.
        agreement.putExtra("agreementType", AgreementType.SETTINGS);
        agreement.putExtra(documentExtra, AgreementStatus.NOT_ACCEPTED);
        startActivity(agreement);
    }

    @Override
    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The shared text is the store web link built from this app's package name.
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, getString(R.string.generic_share_title)));

        // Journey day 14 is completed by sharing the app
        if (AppPreferences.getInstance().getJourneyCurrentDay() == 13 &&
                AppPreferences.getInstance().getJourneyUnlockDay() == 14) {
            DayAlarmScheduler scheduler = new DayAlarmScheduler();
            scheduler.markDayCompleted(14);
            scheduler.scheduleMidnightUnlock(this, 15);
            UiHelper.showJourneyNotification(this,
                    getString(R.string.journey_day_14_title),
                    getString(R.string.journey_day_14_text));
        }
    }

    @Override
    public void rateApp() {
        new RateUsDialogFragment().show(getSupportFragmentManager(), TAG_RATE_US);
    }

    @Override
    public void openAboutDeveloper() {
        showSubScreen(new AboutDevelopFragment(), TAG_ABOUT);
    }

    /** High ratings go to the store page, low ones to a feedback e-mail. */
    @Override
    public void onRatingSelected(int rating) {
        // The rating is stored before any routing, so it is saved even when no store or mail app
        // can be opened.
        AppPreferences.getInstance().setRating(rating);

        // Journey day 3 is completed by rating the app
        if (AppPreferences.getInstance().getJourneyCurrentDay() == 2 &&
                AppPreferences.getInstance().getJourneyUnlockDay() == 3) {
            DayAlarmScheduler scheduler = new DayAlarmScheduler();
            scheduler.markDayCompleted(3);
            scheduler.scheduleMidnightUnlock(this, 4);
            UiHelper.showJourneyNotification(this,
                    getString(R.string.journey_day_3_title),
                    getString(R.string.journey_day_3_text));
        }
        // Ratings 4 and 5 open the store; for example, 3 goes to the feedback mail instead.
        if (rating >= 4) {
            try {
                // The market scheme opens the store app. Without one, ActivityNotFoundException
                // sends the user to the same page on the web.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                openUri("https://play.google.com/store/apps/details?id=" + getPackageName());
            }
        } else {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.rate_us_email)));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            try {
                startActivity(email);
            } catch (ActivityNotFoundException ignored) {
                // no mail client
            }
        }
    }

    /**
     * A missing browser is swallowed, so a failed open leaves the user on the settings screen.
     */
    private void openUri(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException ignored) {
            // no browser
        }
    }
}
