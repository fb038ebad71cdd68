/*
 * Hosts the main store screen. It owns the toolbar, a bottom tab bar and one fragment placeholder,
 * and swaps the placeholder's content as tabs are tapped or launch extras are read. onCreate binds
 * the views, runs the update checks, chooses the first fragment, applies the current theme and
 * then passes the launch intent through the deep-link handlers; onNewIntent sends later intents
 * through the same handlers. Root screens replace each other under the back-stack name
 * "root_fragment", while sub-screens are added on top and popped by onBackPressed. The
 * themesPending and journeyPending flags carry a choice from intent or launch handling to the next
 * onPostResume or back press.
 */
package com.zenrelio.keyboard.app.main;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.keyboard.KeyboardHelper;
import com.android.inputmethod.latin.dictionary.DictionaryFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RemoteConfigManager;
import com.zenrelio.keyboard.api.a.KeyboardPreviewActivity;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.app.googleapi.GoogleSignInInterface;
import com.zenrelio.keyboard.app.customkeyboard.CustomActivity;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.app.main.splashscreen.SplashDialog;
import com.zenrelio.keyboard.app.main.store.HomeFragment;
import com.zenrelio.keyboard.app.main.store.search.results.SearchGlobalFragment;
import com.zenrelio.keyboard.app.main.store.stickers.StickersFragment;
import com.zenrelio.keyboard.app.main.store.stickers.category.StickerCategoryFragment;
import com.zenrelio.keyboard.app.main.store.idioms.IdiomCategoriesFragment;
import com.zenrelio.keyboard.app.main.store.idioms.IdiomSearchFragment;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.app.main.store.profile.ProfileFragment;
import com.zenrelio.keyboard.app.main.store.promo.PromoFragment;
import com.zenrelio.keyboard.app.main.store.themes.ThemesFragment;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.DarkModePrefs;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.journey.JourneyActivity;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SdkCompat;
import com.zenrelio.keyboard.utils.UiHelper;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.List;
import java.util.Locale;

public class MainActivity
        extends KeyboardPreviewActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleSignInInterface,
        SettingsFragment.OnSettingsMainListener,
        HomeFragment.NavigationListener,
        IdiomCategoriesFragment.FragmentNavigator {

    // ── Preference keys ──────────────────────────────────────────────
    private String languageKey = "Language";
    private String countryKey = "Country";
    /**
     * Name the SharedPreferences file and its two string entries that applySavedLocale reads to
     * rebuild a stored language and country.
     */
    private String prefsName = "CommonPrefs";

    // ── Remote config / dialogs ──────────────────────────────────────
    private RemoteConfigManager.RemoteConfig updateInfo;

    /**
     * Every dismissal path below sets this back to null, so a non-null value means a dialog has
     * not yet been through a dismissal attempt.
     */
    private SplashDialog loadingDialog;
    private boolean pendingSignIn;

    // ── Navigation tab views (inside include3) ───────────────────────
    private AppCompatTextView profileTab;
    private AppCompatTextView themesTab;
    private AppCompatTextView homeTab;
    private View homeContainer;
    private AppCompatTextView stickersTab;
    private AppCompatTextView dealsTab;

    // ── State ────────────────────────────────────────────────────────
    private boolean themesPending;  // defer themes tab tint until onPostResume
    /**
     * Set from the "journey_activity" extra on each handled intent; the next back press consumes
     * it and opens JourneyActivity instead of normal back handling.
     */
    private boolean journeyPending;

    /**
     * Order matters here: the window features, the saved locale and the remote config are all set
     * up before setContentView and before any view lookup. Every view field is bound before
     * refreshTheme, the tab listeners or the intent handlers use it. The first fragment is chosen
     * only when there is no saved state, because after a restore the FragmentManager brings the
     * previous fragments back by itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enable content and activity transitions
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Window features have to be requested before the content view is set, which is why both
        // calls come ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);

        super.onCreate(savedInstanceState);
        SdkCompat.setStatusBarColor(getWindow(), ViewUtils.getColor(this, R.color.colorPrimaryDark));

        // checkRemoteUpdate reads fields of this config object further down, so it has to be
        // fetched before that call.
        updateInfo = RemoteConfigManager.getInstance().getConfig();
        // The stored locale is applied before setContentView so the layout and the strings below
        // resolve in that language.
        applySavedLocale();
        KeyboardHelper.init();
        AppThemeRepository.getInstance().loadThemes();

        // Apply Android Transitions
        SdkCompat.clearExitTransition(getWindow());
        SdkCompat.setExplodeEnterTransition(getWindow());

        setContentView(R.layout.activity_main);

        // Flat AppBar (no elevation) on API 21+
        appBar = findViewById(R.id.app_bar);
        backIcon = findViewById(R.id.icon_back);
        // State list animators on views exist only from API 21; on older versions the app bar
        // keeps its default elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_state_unelevated_animator));
        }
        // The back icon and the toolbar navigation button both go through onBackPressed, so they
        // follow the same preview, journey and sub-screen rules as the hardware back key.
        backIcon.setOnClickListener(this::onBackClick);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Keyora");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        logoTitle = findViewById(R.id.logo_title);

        themeButton = findViewById(R.id.theme_button);
        themeButton.setOnClickListener(this::onThemeToggle);

        settingsIcon = findViewById(R.id.icon_settings);
        settingsIcon.setOnClickListener(this::openSettings);

        // The tab fields must be bound before the listeners are set, and before refreshTheme and
        // syncTabSelection tint them; otherwise those calls would hit null fields.
        bindTabViews();
        setupTabClicks();

        // Two separate checks run here: a dialog driven by the remote config, and a Play in-app
        // update check that completes asynchronously in a success listener.
        checkRemoteUpdate();
        checkForUpdate();
        onResumeHook();

        if (savedInstanceState != null) {
            onRestoreHook();
        }

        if (findViewById(R.id.fragment_placeholder) != null) {
            // A placeholder that is present with saved state falls through here, so no new
            // fragment is created over the restored ones.
            if (savedInstanceState != null) {
                // fragments are restored by the FragmentManager
            } else if (AppPreferences.getInstance().isOpenThemesOnLaunch()) {
                // The launch flag is cleared at once, so only this launch opens Themes.
                // themesPending lets syncTabSelection tint the Themes tab in onPostResume;
                // refreshTheme below always tints Home, and this flag is what corrects that.
                AppPreferences.getInstance().setOpenThemesOnLaunch(false);
                setTitle(getString(R.string.bottom_navigation_tab_themes));
                showFragment2(new ThemesFragment(), "fragment_themes");
                themesPending = true;
            } else if (getIntent().getBooleanExtra("extra_go_to_trending_themes", false)) {
                setTitle(getString(R.string.tab_main_themes));
                selectTab(themesTab);
                showFragment2(new ThemesFragment(), "fragment_themes");
                // The extra is removed after use, so handleIntent at the end of onCreate does not
                // open the Themes fragment a second time for the same intent.
                getIntent().removeExtra("extra_go_to_trending_themes");
            } else {
                showFragment2(new HomeFragment(), "fragment_home");
            }
        }

        // refreshTheme runs after the first fragment has been chosen. updateDarkModeButton then
        // sets the toggle to its final look for the stored mode without animating it.
        refreshTheme();
        updateDarkModeButton(DarkModePrefs.isDarkMode());
        handleIntent(getIntent());
    }

    // ═══════════════════════════════════════════════════════════════
    //  Navigation clicks
    // ═══════════════════════════════════════════════════════════════

    private ImageView logoTitle;
    private View themeButton;
    private ImageView settingsIcon;
    private AppBarLayout appBar;
    private ImageView backIcon;
    private Toolbar toolbar;

    /**
     * Forwards the back icon tap to onBackPressed.
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * The preference is flipped first and the button is animated, and the theme is switched only
     * when the animation ends. At that point a serialized theme saved under the mode's preference
     * key is preferred. Without one, the installed theme whose id is -999 (going dark) or -1
     * (going light) is used, and themeInfoSelected stays null if the list is null or no id
     * matches. Example: going dark with nothing saved, the installed theme with id -999 is
     * selected and refreshTheme recolours the screen.
     */
    private void onThemeToggle(View v) {
        final boolean darkModeToEnable = !DarkModePrefs.isDarkMode();
        DarkModePrefs.setDarkMode(darkModeToEnable);
        animateDarkModeButton(darkModeToEnable, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The key is a string resource id, resolved through getResources().getString
                // before it is used as the preference name.
                int savedThemeKey = DarkModePrefs.getCurrentThemeKey();
                ThemeInfo themeInfoSelected = null;
                String savedTheme = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString(getResources().getString(savedThemeKey), null);
                if (savedTheme != null) {
                    themeInfoSelected = (ThemeInfo) AppUtils.deserialize(savedTheme);
                } else {
                    // Both branches end in selectTheme followed by refreshTheme; this one returns
                    // early only because the lookup and the selection happen inside the else.
                    int themeId = darkModeToEnable ? -999 : -1;
                    List<ThemeInfo> installedThemes = ThemeManager.getInstance().getInstalledThemes();
                    if (installedThemes != null) {
                        for (ThemeInfo themeInfo : installedThemes) {
                            if (themeInfo.id == themeId) {
                                themeInfoSelected = themeInfo;
                                break;
                            }
                        }
                    }
                    ThemeManager.getInstance().selectTheme(themeInfoSelected);
                    refreshTheme();
                    return;
                }
                ThemeManager.getInstance().selectTheme(themeInfoSelected);
                refreshTheme();
            }
        });
    }

    /**
     * Request code 600 is the one onActivityResult answers with recreate() when Settings returns
     * RESULT_OK, so changes made there show on a rebuilt screen.
     */
    private void openSettings(View v) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivityForResult(intent, 600);
    }

    /**
     * Reads the toolbar text and app bar colours from the current app theme and applies them to
     * the toolbar views. Home and global search fragments are recoloured only when they are
     * visible. The bottom bar is then reset, and Home is always marked as selected whatever
     * fragment is showing; syncTabSelection in onPostResume corrects the tab tint afterwards.
     */
    private void refreshTheme() {
        int textColor = AppThemeRepository.getInstance().getCurrentTheme().toolbarTextColor;

        appBar.setBackgroundColor(AppThemeRepository.getInstance().getCurrentTheme().appBarColor);
        backIcon.setColorFilter(textColor);
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setTextColor(textColor);
        // The logo follows the dark-mode preference directly rather than a colour from the theme
        // object.
        logoTitle.setImageResource(DarkModePrefs.isDarkMode() ? R.drawable.zenrelio_logo_promo_dark : R.drawable.zenrelio_logo_promo);
        settingsIcon.setColorFilter(textColor);

        // Fragments are found by the tags passed to showFragment2 and showFragmentNoBackStack; a
        // fragment that exists but is not visible is left alone here.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("fragment_home");
        if (homeFragment != null && homeFragment.isVisible()) {
            homeFragment.applyTheme(homeFragment.getView());
        }

        SearchGlobalFragment searchFragment = (SearchGlobalFragment) getSupportFragmentManager().findFragmentByTag("fragment_search_global");
        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.applyTheme(searchFragment.getView());
        }

        applyBackgrounds();
        resetTabColors();
        homeContainer.setSelected(true);
        tintTab(homeTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
    }

    /**
     * Sets the toggle's final resting look with no animation, matching the end state of
     * animateDarkModeButton. In light mode the moon has full size and a left margin while the sun
     * has size 0; in dark mode the moon shrinks to 0 with a 0 margin and the sun has full size.
     * The background and the circle drawables switch between their day and night versions.
     */
    private void updateDarkModeButton(boolean dark) {
        View moon = themeButton.findViewById(R.id.moon);
        View circle = themeButton.findViewById(R.id.circle);
        View sun = themeButton.findViewById(R.id.sun);

        themeButton.setBackground(getResources().getDrawable(dark ? R.drawable.dark_mode_button_night : R.drawable.dark_mode_button_day));

        int marginPX = !dark ? (int) getResources().getDimension(R.dimen.dark_mode_button_margin) : 0;
        int sizePX = !dark ? (int) getResources().getDimension(R.dimen.dark_mode_button_image_size) : 0;
        RelativeLayout.LayoutParams moonParams = (RelativeLayout.LayoutParams) moon.getLayoutParams();
        moonParams.width = sizePX;
        moonParams.height = sizePX;
        moonParams.leftMargin = marginPX;
        moon.setLayoutParams(moonParams);

        circle.setBackground(getResources().getDrawable(dark ? R.drawable.dark_mode_button_circle_night : R.drawable.dark_mode_button_circle_day));
        sizePX = dark ? (int) getResources().getDimension(R.dimen.dark_mode_button_image_size) : 0;
        RelativeLayout.LayoutParams sunParams = (RelativeLayout.LayoutParams) sun.getLayoutParams();
        sunParams.width = sizePX;
        sunParams.height = sizePX;
        sun.setLayoutParams(sunParams);
    }

    /**
     * Cross-fades the button background and the circle between their day and night drawables over
     * 500 ms, while two 500 ms ValueAnimators resize the moon and the sun in opposite directions.
     * The caller's listener is attached only to the sun animator, so the theme switch in
     * onThemeToggle waits for that animator to end.
     */
    private void animateDarkModeButton(final boolean toDark, AnimatorListenerAdapter listenerAdapter) {
        View moon = themeButton.findViewById(R.id.moon);
        View circle = themeButton.findViewById(R.id.circle);
        View sun = themeButton.findViewById(R.id.sun);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = getResources().getDrawable(R.drawable.dark_mode_button_night);
        drawables[1] = getResources().getDrawable(R.drawable.dark_mode_button_day);
        // A TransitionDrawable fades from layer 0 to layer 1, so layer 0 must be the current look
        // and layer 1 the target one; this swap puts day first when going dark.
        if (toDark) {
            drawables[0] = getResources().getDrawable(R.drawable.dark_mode_button_day);
            drawables[1] = getResources().getDrawable(R.drawable.dark_mode_button_night);
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        transitionDrawable.setCrossFadeEnabled(true);
        themeButton.setBackground(transitionDrawable);
        transitionDrawable.startTransition(500);

        int sizePX = (int) getResources().getDimension(R.dimen.dark_mode_button_image_size);
        // Going dark the moon shrinks from full size to 0; going light it grows from 0 to full
        // size.
        int startAnimation = !toDark ? 0 : sizePX;
        int endAnimation = !toDark ? sizePX : 0;
        final float marginPX = (int) getResources().getDimension(R.dimen.dark_mode_button_margin);

        ValueAnimator animator = ValueAnimator.ofInt(startAnimation, endAnimation);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // The margin is scaled in proportion to the moon's current size. Example: with a
                // size of 24 px and a margin of 6 px, an animated value of 12 gives (int)(6 × 12 /
                // 24) = 3 px.
                int marginPXUpdated = (int) (marginPX * val / getResources().getDimension(R.dimen.dark_mode_button_image_size));
                RelativeLayout.LayoutParams moonParams = (RelativeLayout.LayoutParams) moon.getLayoutParams();
                moonParams.width = val;
                moonParams.height = val;
                moonParams.leftMargin = marginPXUpdated;
                moon.setLayoutParams(moonParams);
            }
        });
        animator.setDuration(500);
        animator.start();

        drawables = new Drawable[2];
        drawables[0] = getResources().getDrawable(R.drawable.dark_mode_button_circle_night);
        drawables[1] = getResources().getDrawable(R.drawable.dark_mode_button_circle_day);
        if (toDark) {
            drawables[0] = getResources().getDrawable(R.drawable.dark_mode_button_circle_day);
            drawables[1] = getResources().getDrawable(R.drawable.dark_mode_button_circle_night);
        }
        transitionDrawable = new TransitionDrawable(drawables);
        transitionDrawable.setCrossFadeEnabled(true);
        circle.setBackground(transitionDrawable);
        transitionDrawable.startTransition(500);

        sizePX = (int) getResources().getDimension(R.dimen.dark_mode_button_image_size);
        // The sun runs the other way: it grows from 0 when going dark and shrinks to 0 when going
        // light.
        startAnimation = toDark ? 0 : sizePX;
        endAnimation = toDark ? sizePX : 0;

        animator = ValueAnimator.ofInt(startAnimation, endAnimation);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams sunParams = (RelativeLayout.LayoutParams) sun.getLayoutParams();
                sunParams.width = val;
                sunParams.height = val;
                sun.setLayoutParams(sunParams);
            }
        });
        animator.setDuration(500);
        // Only this animator carries the caller's callback. Both animators are started one after
        // the other with the same 500 ms duration.
        animator.addListener(listenerAdapter);
        animator.start();
    }

    // ═══════════════════════════════════════════════════════════════
    //  In-app update
    // ═══════════════════════════════════════════════════════════════

    private void checkForUpdate() {
        // A fresh AppUpdateManager is created for each check. When the store reports an available
        // update that allows the immediate type, the blocking full-screen update flow is started
        // with request code 104. Any other availability does nothing.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // These debug logs record every field the decision below depends on, plus the
                // version code and package name.
                Log.d("checkForNewVersion", "updateAvailability = " + appUpdateInfo.updateAvailability());
                Log.d("checkForNewVersion", "isUpdateTypeAllowed = " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
                Log.d("checkForNewVersion", "installStatus = " + appUpdateInfo.installStatus());
                Log.d("checkForNewVersion", "availableVersionCode = " + appUpdateInfo.availableVersionCode());
                Log.d("checkForNewVersion", "packageName = " + appUpdateInfo.packageName());

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 104);
                    } catch (IntentSender.SendIntentException e) {
                        // continue normal flow
                    }
                }
            }
        });
    }

    public void hideEditText() {
        // Its only action is to expand the app bar back to full height.
        appBar.setExpanded(true);
    }

    @Override
    public boolean onClose() {
        // Closing finishes the whole activity and reports the event as handled by returning true.
        this.finish();
        return true;
    }

    // ═══════════════════════════════════════════════════════════════
    //  Remote update dialog
    // ═══════════════════════════════════════════════════════════════

    private void checkRemoteUpdate() {
        // All three conditions must hold: the remote switch is on, the remote latest version is
        // greater than "2.1.72" by String.compareTo, and enough time has passed since the dialog
        // was last shown. The comparison is character by character, so "2.2.0" counts as newer.
        // The interval comes in minutes and is turned into milliseconds with long arithmetic: 60
        // minutes becomes 60 × 60 × 1000 = 3,600,000 ms.
        if (updateInfo.updateDialogEnabled
                && updateInfo.latestAppVersion.compareTo("2.1.72") > 0
                && AppPreferences.getInstance().shouldShowUpdateDialog(updateInfo.updateDialogIntervalMinutes * 60L * 1000L)) {
            showUpdateDialog();
        }
    }

    /**
     * The title shows the remote latest version and the content shows the fixed version string
     * that checkRemoteUpdate compares against. Only the positive button has a callback, which
     * opens the store page for this package through a market: URI; the negative button has no
     * callback set here.
     */
    private void showUpdateDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_update_title_format, updateInfo.latestAppVersion))
                .content(getString(R.string.dialog_update_content_format, "2.1.72"))
                .negativeText(R.string.dialog_update_later)
                .negativeColor(0xffaaaaaa)
                .positiveText(R.string.dialog_update_now)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .build()
                .show();

        // The shown time is recorded right after show(), whichever button is pressed later, so the
        // interval in checkRemoteUpdate starts counting from now.
        AppPreferences.getInstance().markUpdateDialogShown();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Lifecycle
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onSignInSuccessful() {
        // Clearing pendingSignIn is the only effect of a successful sign-in here.
        if (pendingSignIn) {
            pendingSignIn = false;
        }
    }

    /**
     * On each resume, the update info is fetched again. If an immediate update started earlier is
     * still in progress, its flow is restarted with the same request code 104 used by
     * checkForUpdate, so leaving the app does not bypass that flow.
     */
    @Override
    protected void onResume() {
        super.onResume();

        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() ==
                        UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 104);
                    } catch (IntentSender.SendIntentException e) {
                        // continue normal flow
                    }
                }
            }
        });
    }

    /**
     * Tab tinting is synced here, after the fragments have resumed, so syncTabSelection sees their
     * real visibility. This activity registers itself again with the shared sign-in helper on
     * every resume and then gets the success or failure callback that matches the current sign-in
     * state.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        syncTabSelection();

        GoogleApiHelper.getInstance().setGamesInterface(this);
        if (GoogleApiHelper.getInstance().isSignedIn()) {
            onSignInSuccessful();
        } else {
            onSignInFailed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent goes straight to the handlers; getIntent() still returns the intent the
        // activity was started with.
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Activity result
    // ═══════════════════════════════════════════════════════════════

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens when the result code is 10001 and the request was 102 or 103. Otherwise:
        // request 90 with result 11 shows the keyboard preview at once; request 90 with RESULT_OK
        // shows it after a 300 ms delay; and request 600 with RESULT_OK recreates the activity.
        // Example: Settings started by openSettings returns RESULT_OK (-1) with code 600, which
        // triggers recreate() and rebuilds the screen from onCreate.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != 10001 || (requestCode != 102 && requestCode != 103)) {
            if (requestCode == 90 && resultCode == 11) {
                showPreview();
            } else if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
                returnFromKeyboardDelayed();
            } else if (requestCode != 10001 && requestCode != 10002 && resultCode == Activity.RESULT_OK && requestCode == 600) {
                recreate();
            }
        }
    }

    private void hideKeyboardPanel() {
        // Its only caller is returnFromKeyboardDelayed, and it just shows the keyboard preview.
        this.showPreview();
    }

    private void returnFromKeyboardDelayed() {
        final MainActivity mainActivity = this;
        // The Handler is created on the main thread, so the preview is shown on that thread 300 ms
        // later. The posted lambda holds this activity until it runs.
        new Handler().postDelayed(() -> mainActivity.hideKeyboardPanel(), 300L);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Intent handling
    // ═══════════════════════════════════════════════════════════════

    private void handleIntent(Intent intent) {
        // Each handler that opens a root fragment replaces the placeholder through showFragment2,
        // so when an intent carries several extras the fragment from the later handler wins.
        // handleScreenExtra only posts work 500 ms ahead, so it runs after all of these, and
        // handleOtherScreens starts other activities instead. Every handler except
        // handleScreenExtra removes the extras it reads.
        handleScreenExtra(intent);
        // This runs for every intent, so an intent without the extra resets journeyPending to
        // false.
        readJourneyFlag(intent);
        handleStickerStore(intent);
        handleTrendingThemes(intent);
        handleTrendingStickers(intent);
        handleTrendingStickersAgain(intent);
        handlePromo(intent);
        handleIdioms(intent);
        handleDictionary(intent);
        handleOtherScreens(intent);
    }

    /**
     * Deep-link extras of screens outside the main screen: the settings (key sound, sharing the app)
     * and the theme creator (its wallpapers and font pages). Chest, leader boards and achievements
     * have no screen here (Play Games is not available).
     */
    private void handleOtherScreens(Intent intent) {
        // Settings is opened under code 600, so a RESULT_OK on return recreates this activity; the
        // share branch uses plain startActivity and gets no result.
        if (intent.getBooleanExtra("extra_go_to_settings", false) || intent.getBooleanExtra("extra_go_to_sounds", false)) {
            startActivityForResult(new Intent(this, SettingsActivity.class), 600);
        } else if (intent.getBooleanExtra("show_share_dialog", false)) {
            startActivity(new Intent(this, SettingsActivity.class).putExtra(SettingsActivity.EXTRA_GO_TO_SHARE_US, true));
        } else if (intent.getBooleanExtra("extra_go_to_fonts", false) || intent.getBooleanExtra("extra_go_to_wallpapers", false)) {
            // The theme creator is opened under code 90, so its RESULT_OK or result 11 brings back
            // the keyboard preview in onActivityResult.
            startActivityForResult(new Intent(this, CustomActivity.class), 90);
        }
        // All five extras are removed whichever branch ran, or even when none ran, so handling the
        // same intent again opens nothing. Only the first matching branch above runs.
        for (String extra : new String[]{"extra_go_to_settings", "extra_go_to_sounds", "show_share_dialog", "extra_go_to_fonts", "extra_go_to_wallpapers"}) {
            intent.removeExtra(extra);
        }
    }

    /**
     * Handles the "screen" extra.
     * Values: themes, stickers, deals, profile.
     */
    private void handleScreenExtra(Intent intent) {
        // The screen is opened 500 ms later through the main-thread Handler, after the other
        // handlers in handleIntent have finished with this intent.
        String screen = intent.getStringExtra("screen");
        if (screen != null) {
            MainActivity mainActivity = this;
            new Handler().postDelayed(() -> mainActivity.openScreen(screen, intent), 500);
        }
    }

    /**
     * Known values open their screen; any other value matches no case and does nothing. Themes,
     * deals and profile go through performClick, which runs the same listener a tap on that tab
     * would.
     */
    private void openScreen(String screen, Intent intent) {
        switch (screen) {
            case "stickers":
                String category = intent.getStringExtra("category");
                try {
                    // Any exception in this block, such as a missing or non-numeric category, null
                    // sections or no matching section (which leaves details null), lands in the
                    // catch block, which falls back to opening the Stickers tab.
                    int categoryID = Integer.valueOf(category);
                    resetTabColors();
                    tintTab(stickersTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                    setTitle(getString(R.string.main_app_title_stickers));

                    // index counts visible sections up to and including the match, starting from
                    // -1. Example: the sections are [visible, hidden, visible] and the third one
                    // matches; index goes -1 → 0 → 0 → 1, so the category fragment gets index 1.
                    int index = -1;
                    List<StoreSectionDetails> sections = ViewModelProviders.of(this).get(MainViewModel.class).getStickerSections().getValue();
                    StoreSectionDetails details = null;
                    for(StoreSectionDetails s : sections) {
                        if(AppUtils.isVisibleOrActive(s.link)) {
                            index++;
                        }
                        // A section matches when its count field equals the number given in the
                        // category extra.
                        if(s.count == categoryID) {
                            details = s;
                            break;
                        }
                    }

                    String title = details.title;
                    String subtitle = details.author;
                    // For the "tr" app language the subtitle and footer fields are shown instead
                    // of the title and author.
                    if(AppPreferences.getInstance().getAppLanguage().equals("tr")) {
                        title = details.subtitle;
                        subtitle = details.footer;
                    }

                    showFragment2(StickerCategoryFragment.newInstance(index, title, subtitle), "fragment_sticker_category");

                } catch(Exception ex) {
                    stickersTab.performClick();
                }
                break;
            case "themes":
                themesTab.performClick();
                break;
            case "deals":
                dealsTab.performClick();
                break;
            case "profile":
                profileTab.performClick();
                break;
        }
    }

    private void readJourneyFlag(Intent intent) {
        // The flag is removed from the intent after reading, so the same intent cannot set
        // journeyPending again.
        journeyPending = intent.getBooleanExtra("journey_activity", false);
        intent.removeExtra("journey_activity");
    }

    /**
     * Opens the Stickers root screen with its tab selected and title set, then removes the extra.
     */
    private void handleStickerStore(Intent intent) {
        if (intent.getBooleanExtra("extra_sticker_store", false)) {
            setTitle(getString(R.string.tab_main_stickers));
            selectTab(stickersTab);
            showFragment2(StickersFragment.newInstance(), "fragment_stickers");
            intent.removeExtra("extra_sticker_store");
        }
    }

    /**
     * Same steps as the launch branch in onCreate. For a launch intent that branch has already
     * removed the extra, so this handler acts on intents that arrive through onNewIntent.
     */
    private void handleTrendingThemes(Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_trending_themes", false)) {
            setTitle(getString(R.string.tab_main_themes));
            selectTab(themesTab);
            showFragment2(new ThemesFragment(), "fragment_themes");
            intent.removeExtra("extra_go_to_trending_themes");
        }
    }

    private void handleTrendingStickers(Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_trending_stickers", false)) {
            // Journey day 15 is completed by opening the trending stickers
            if (AppPreferences.getInstance().getJourneyCurrentDay() == 14 &&
                    AppPreferences.getInstance().getJourneyUnlockDay() == 15) {
                // Runs only when the current journey day is 14 and the unlock day is 15. It marks
                // day 15 complete, schedules day 16 to unlock at midnight and posts a
                // notification. The Stickers screen opens either way.
                DayAlarmScheduler scheduler = new DayAlarmScheduler();
                scheduler.markDayCompleted(15);
                scheduler.scheduleMidnightUnlock(this, 16);
                UiHelper.showJourneyNotification(this,
                        getString(R.string.journey_day_15_title),
                        getString(R.string.journey_day_15_text));
            }
            setTitle(getString(R.string.tab_main_stickers));
            selectTab(stickersTab);
            showFragment2(StickersFragment.newInstance(), "fragment_stickers");
            intent.removeExtra("extra_go_to_trending_stickers");
        }
    }

    /**
     * Repeats the Stickers part of handleTrendingStickers (title, tab and fragment) for the same
     * extra, without the journey check.
     */
    private void handleTrendingStickersAgain(Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_trending_stickers", false)) {
            setTitle(getString(R.string.tab_main_stickers));
            selectTab(stickersTab);
            showFragment2(StickersFragment.newInstance(), "fragment_stickers");
            intent.removeExtra("extra_go_to_trending_stickers");
        }
    }

    /**
     * The promo screen sits under the deals tab and uses the "fragment_deals" tag, the one
     * syncTabSelection maps back to that tab.
     */
    private void handlePromo(Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_promo", false)) {
            setTitle(getString(R.string.tab_main_promo));
            selectTab(dealsTab);
            showFragment2(new PromoFragment(), "fragment_deals");
            intent.removeExtra("extra_go_to_promo");
        }
    }

    private void handleIdioms(Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_idioms", false)) {
            setTitle(getString(R.string.icon_topbar_idioms));
            // Passing null to selectTab leaves every tab untinted, since idioms belong to no tab.
            // The back icon is shown for this screen.
            selectTab(null);
            showFragmentWithVisibility(new IdiomCategoriesFragment(), "fragment_idioms_category", View.VISIBLE);
            intent.removeExtra("extra_go_to_idioms");
        }
    }

    private void handleDictionary(Intent intent) {
        if (intent.getBooleanExtra("extra_go_to_dictionary", false)) {
            // showFragmentWithVisibility sets the back icon again from its argument, which is also
            // VISIBLE here.
            backIcon.setVisibility(View.VISIBLE);
            selectTab(null);
            showFragmentWithVisibility(new DictionaryFragment(), "fragment_dictionary", View.VISIBLE);
            intent.removeExtra("extra_go_to_dictionary");
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Session
    // ═══════════════════════════════════════════════════════════════

    @Override
    public boolean onSessionStart() {
        return super.onSessionStart();
    }

    @Override
    public boolean onSessionEnd() {
        return super.onSessionEnd();
    }

    // ═══════════════════════════════════════════════════════════════
    //  Back navigation
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onBackPressed() {
        // Back is handled in this order: a shown keyboard preview is hidden; a pending journey
        // opens JourneyActivity once; a visible sub-screen fragment is popped; and anything else
        // shows the exit confirmation dialog.
        if (isKeyboardShown()) {
            hidePreview();
            return;
        }
        if (journeyPending) {
            journeyPending = false;
            startActivity(new Intent(this, JourneyActivity.class));
        } else {
            boolean backConsumed = false;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                // The first visible fragment whose tag is one of the six sub-screen tags is
                // handled. The app bar goes back to flat, the toolbar is adjusted for the tag that
                // is leaving, and super.onBackPressed pops the top back-stack entry.
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible() &&
                            (fragment.getTag().equals("fragment_sticker_category")
                                    || fragment.getTag().equals("fragment_idioms")
                                    || fragment.getTag().equals("fragment_idioms_category")
                                    || fragment.getTag().equals("fragment_emojis")
                                    || fragment.getTag().equals("fragment_dictionary")
                                    || fragment.getTag().equals("fragment_search_global"))) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            appBar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.appbar_state_unelevated_animator));
                        }
                        updateToolbarForTag(fragment.getTag());
                        backConsumed = true;
                        super.onBackPressed();
                        break;
                    }
                }
            }
            if (!backConsumed) {
                // No callbacks are passed to the exit dialog here, and the back icon is hidden
                // because the user is on a root screen.
                UiHelper.showInfoDialogWithCallbacks(this,
                        getString(R.string.main_activity_exit_confirmation_title),
                        "", null, null);
                backIcon.setVisibility(View.GONE);
            }
        }
    }

    public void updateToolbar() {
        // Reads the tag of the fragment now in the placeholder and applies the same toolbar rules
        // used when leaving a sub-screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        if (fragment != null && fragment.getTag() != null) {
            updateToolbarForTag(fragment.getTag());
        }
    }

    /**
     * Receives the tag of the fragment being left. Leaving the dictionary sets the title to the
     * tab_profile string; leaving idiom categories resets the main title only when no idiom search
     * fragment exists; and every branch except an idiom category with a search fragment present
     * hides the back icon.
     */
    private void updateToolbarForTag(String tag) {
        if (tag.equals("fragment_dictionary")) {
            setTitle(getString(R.string.tab_profile));
            backIcon.setVisibility(View.GONE);
        } else if (tag.equals("fragment_idioms_category")) {
            IdiomSearchFragment idioms = (IdiomSearchFragment) getSupportFragmentManager().findFragmentByTag("fragment_idioms");
            if (idioms == null) {
                setTitle(getString(R.string.zenrelio_title));
                backIcon.setVisibility(View.GONE);
            }
        } else {
            backIcon.setVisibility(View.GONE);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Toolbar management
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void setTitle(CharSequence title) {
        // The action bar's own title is blanked, and the layout's title views show the title
        // instead. If the text equals the main title string exactly, the logo and the dark-mode
        // toggle appear and the text view becomes invisible; any other text is shown and the logo
        // and toggle are removed. Example: passing getString(R.string.zenrelio_title) shows the
        // logo.
        super.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.text_title);
        // Looks up the same view as the logoTitle field, shadowing it inside this method.
        ImageView logoTitle = (ImageView) findViewById(R.id.logo_title);

        if (title.toString().equals(getString(R.string.zenrelio_title))) {
            logoTitle.setVisibility(View.VISIBLE);
            themeButton.setVisibility(View.VISIBLE);
            toolbarTitle.setVisibility(View.INVISIBLE);
        } else {
            logoTitle.setVisibility(View.GONE);
            themeButton.setVisibility(View.GONE);
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }
    }

    /**
     * Pops everything from the "root_fragment" entry upward, including sub-screens stacked on it,
     * then replaces the placeholder and records a new entry with that same name. This keeps the
     * stack at no more than one root entry below any sub-screens. The settings icon is shown only
     * for the home tag.
     */
    public void showFragment2(Fragment fragment, String tag) {
        backIcon.setVisibility(View.GONE);
        collapseFab();
        setSearchButtonVisible(tag.equals("fragment_home"));
        getSupportFragmentManager().popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, tag)
                .addToBackStack("root_fragment")
                .commit();
    }

    /**
     * Works like showFragment2, except that the caller chooses the back icon's visibility.
     */
    public void showFragmentWithVisibility(Fragment fragment, String tag, int backVisibility) {
        backIcon.setVisibility(backVisibility);
        collapseFab();
        setSearchButtonVisible(tag.equals("fragment_home"));
        getSupportFragmentManager().popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, fragment, tag)
                .addToBackStack("root_fragment")
                .commit();
    }

    /**
     * Uses add rather than replace, so the current fragment stays underneath, and records an
     * unnamed back-stack entry. onBackPressed pops that entry, and the next showFragment2 call
     * also clears it through its inclusive pop. The settings icon stays visible for the home and
     * global search tags.
     */
    public void showFragmentNoBackStack(Fragment fragment, String tag) {
        backIcon.setVisibility(View.VISIBLE);
        collapseFab();
        setSearchButtonVisible(tag.equals("fragment_home") || tag.equals("fragment_search_global"));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_placeholder, fragment, tag)
                .addToBackStack((String) null)
                .commit();
    }

    public void setSearchButtonVisible(boolean visible) {
        // Despite the method's name, it shows or hides the settings icon.
        if (visible) {
            settingsIcon.setVisibility(View.VISIBLE);
        } else {
            settingsIcon.setVisibility(View.GONE);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Feedback email
    // ═══════════════════════════════════════════════════════════════

    private void sendFeedbackEmail() {
        // Builds a mailto URI for the address string resource and fills in the subject and body.
        // It then lets the user pick a mail app from a chooser.
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", getString(R.string.feedback_email_adress), null));
        getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_email_text_prefill));
        startActivity(Intent.createChooser(intent, getString(R.string.feedback_app_chooser_title)));
    }

    // ═══════════════════════════════════════════════════════════════
    //  Locale
    // ═══════════════════════════════════════════════════════════════

    public void applySavedLocale() {
        // The stored language is applied only when it is non-empty and differs from the current
        // default language. Only the language is compared, so a change of country alone is not
        // applied. Example: stored "tr" with a default of "en" calls setLocale("tr", the stored
        // country).
        String currentLocale = Locale.getDefault().getLanguage();
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String storedLocale = settings.getString(languageKey, "");
        String country = settings.getString(countryKey, "");
        if (!storedLocale.isEmpty() && !currentLocale.equals(storedLocale)) {
            setLocale(storedLocale, country);
        }
    }

    public void setLocale(String language, String country) {
        // Changes both the process default locale and the base context's resource configuration,
        // so strings and layouts loaded afterwards use the new locale.
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    // ═══════════════════════════════════════════════════════════════
    //  State save / restore
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is written only while the keyboard preview is shown; onRestoreInstanceState
        // reads it to bring the preview back.
        if (isKeyboardShown()) {
            outState.putBoolean("keyboard_showing", true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This key is read here but never written by onSaveInstanceState in this class.
        if (savedInstanceState.getBoolean("feedback_dialog_showing", false)) {
            sendFeedbackEmail();
        }
        if (savedInstanceState.getBoolean("keyboard_showing", false)) {
            final Bundle showPanelPendingData = savedInstanceState;
            // The preview comes back after a 100 ms delay with the FAB expanded, and the flag is
            // then cleared in the saved bundle object itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    expandFab();
                    showPreview();
                    showPanelPendingData.putBoolean("keyboard_showing", false);
                }
            }, 100);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Hooks
    // ═══════════════════════════════════════════════════════════════

    private void onRestoreHook() {
    }

    private void onResumeHook() {
    }

    // ═══════════════════════════════════════════════════════════════
    //  Google sign-in
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onSignInFailed() {
    }

    @Override
    public Activity getSignInCallingActivity() {
        // Returns this activity to the sign-in interface's caller.
        return this;
    }

    @Override
    public void onSignInFailedNeedMoreInfo() {
    }

    // ═══════════════════════════════════════════════════════════════
    //  Tab navigation
    // ═══════════════════════════════════════════════════════════════

    /** Binds all  tab views from include3. */
    private void bindTabViews() {
        // The Home tab has both a text view and a container; the container's selected state is
        // what marks Home as active, and both get the same click handling.
        profileTab = findViewById(R.id.tab_profile);
        themesTab = findViewById(R.id.tab_themes);
        homeTab = findViewById(R.id.tab_home);
        homeContainer = findViewById(R.id.tab_home_container);
        stickersTab = findViewById(R.id.tab_stickers);
        dealsTab = findViewById(R.id.tab_deals);
    }

    // ═══════════════════════════════════════════════════════════════
    //  Tab click listeners
    // ═══════════════════════════════════════════════════════════════

    /**
     * checks the visible fragment and tints the matching tab.
     * Called from onPostResume().
     */
    private void syncTabSelection() {
        // Clears every tint first. A pending Themes choice from onCreate wins once and is then
        // cleared; otherwise the tab is chosen from the fragments' tags and visibility.
        resetTabColors();

        if (themesPending) {
            tintTab(themesTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
            themesPending = false;
            return;
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // The loop checks every fragment and does not stop at a match, so more than one tab
            // can receive the selected tint in the same pass.
            for (Fragment f : fragments) {
                if (f != null && f.isVisible()) {
                    if (f.getTag() != null && f.getTag().equals("fragment_stickers") || f.getTag().equals("fragment_sticker_category")) {
                        tintTab(stickersTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                    } else if (f.getTag() != null && f.getTag().equals("fragment_profile")) {
                        tintTab(profileTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                    } else if (f.getTag() != null && f.getTag().equals("fragment_themes")) {
                        tintTab(themesTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                    } else if (f.getTag() != null && f.getTag().equals("fragment_deals")) {
                        tintTab(dealsTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                    } else {
                        tintTab(homeTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                        homeContainer.setSelected(true);
                    }
                } else if (f != null && f.getTag().equals("fragment_home")) {
                    tintTab(homeTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                    homeContainer.setSelected(true);
                }
            }
        }
    }

    private void setupTabClicks() {
        // Every listener follows the same steps: reset all tints, tint its own tab, set the title
        // and replace the root fragment with a new instance, even when that screen is already
        // showing.
        profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                tintTab(profileTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                setTitle(getString(R.string.bottom_navigation_icon_profile));
                showFragment2(new ProfileFragment(), "fragment_profile");
            }
        });

        themesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                tintTab(themesTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                setTitle(getString(R.string.bottom_navigation_tab_themes));
                showFragment2(new ThemesFragment(), "fragment_themes");
            }
        });

        // The Home container and the Home text view do identical work, so a tap on either area
        // opens Home.
        homeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                homeContainer.setSelected(true);
                tintTab(homeTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                setTitle(getString(R.string.zenrelio_title));
                showFragment2(new HomeFragment(), "fragment_home");
            }
        });

        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                homeContainer.setSelected(true);
                tintTab(homeTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                setTitle(getString(R.string.zenrelio_title));
                showFragment2(new HomeFragment(), "fragment_home");
            }
        });

        stickersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                tintTab(stickersTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                setTitle(getString(R.string.main_app_title_stickers));
                showFragment2(StickersFragment.newInstance(), "fragment_stickers");
            }
        });

        dealsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                tintTab(dealsTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
                setTitle(getString(R.string.tab_main_promo));
                showFragment2(new PromoFragment(), "fragment_deals");
            }
        });
    }

    // ═══════════════════════════════════════════════════════════════
    //  Tab backgrounds
    // ═══════════════════════════════════════════════════════════════

    private void applyBackgrounds() {
        // Bottom menu bar background
        ConstraintLayout bottomBar = findViewById(R.id.include3);
        // The bottom bar and the Home button backgrounds follow the dark-mode preference rather
        // than colours from the current theme.
        bottomBar.setBackgroundResource(DarkModePrefs.isDarkMode() ? R.drawable.background_bottom_menu_dark : R.drawable.background_bottom_menu);

        // Home button background
        homeContainer.setBackgroundResource(DarkModePrefs.isDarkMode() ? R.drawable.background_home_button_dark : R.drawable.background_home_button);
    }

    /** Resets all tabs and the home button to default text colour. */
    private void resetTabColors() {
        // Besides giving every tab the default colour, this clears the Home container's selected
        // state; the Home paths that follow set it again.
        int defaultColor = AppThemeRepository.getInstance().getCurrentTheme().tabDefaultColor;
        tintTab(profileTab, defaultColor);
        tintTab(themesTab, defaultColor);
        tintTab(homeTab, defaultColor);
        homeContainer.setSelected(false);
        tintTab(stickersTab, defaultColor);
        tintTab(dealsTab, defaultColor);
    }

    /** Tints a tab's text colour and all its compound drawables. */
    private void tintTab(AppCompatTextView tab, int color) {
        // Sets the tab's text colour and runs the same colour over its icons, so text and icon
        // always match.
        tab.setTextColor(color);
        tintDrawables(tab, color);
    }

    /** Applies a color filter to all compound drawables of a TextView. */
    private void tintDrawables(TextView textView, int color) {
        // getCompoundDrawables returns the four slots (start, top, end, bottom), with null for any
        // empty slot. SRC_IN replaces each icon's colour and keeps its alpha shape.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Loading dialog
    // ═══════════════════════════════════════════════════════════════

    public void hideLoadingDialog() {
        // With no dialog held, this does nothing.
        if (loadingDialog != null) {
            dismissLoadingDialogIfShowing();
        }
    }

    private void dismissLoadingDialogIfShowing() {
        // When the dialog's base context is an Activity, it is dismissed only if that activity is
        // not finishing and, from API 17, not destroyed. Any other base context is dismissed
        // directly. The field is cleared whichever path runs.
        if (loadingDialog.isShowing()) {
            Context context = ((ContextWrapper) loadingDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissLoadingDialog();
                    }
                } else if (!((Activity) context).isFinishing()) {
                    dismissLoadingDialog();
                }
            } else {
                dismissLoadingDialog();
            }
        }
        loadingDialog = null;
    }

    public void dismissLoadingDialog() {
        try {
            // Any exception from dismiss is swallowed, including the NullPointerException from a
            // null field, and the finally block clears the field in every case.
            loadingDialog.dismiss();
        } catch (Exception e) {
        } finally {
            loadingDialog = null;
        }
    }

    public void selectTab(AppCompatTextView tab) {
        // Clears all tints first, so passing null leaves no tab highlighted.
        resetTabColors();
        if (tab != null) {
            tintTab(tab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Interface implementations (SettingsFragment, IdiomCategories, etc.)
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void addFragmentWithArg(Fragment fragment, String tag, String arg) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // The soft keyboard is toggled before the fragment is stacked on top of the current
        // screen.
        showFragmentNoBackStack(fragment, tag);
    }

    @Override
    public void addFragment(Fragment fragment, String tag) {
        // Idiom categories and emojis are stacked on top as sub-screens; every other tag replaces
        // the root screen.
        if (tag.equals("fragment_idioms_category") || tag.equals("fragment_emojis")) {
            showFragmentNoBackStack(fragment, tag);
        } else {
            showFragment2(fragment, tag);
        }
    }

    @Override
    public void showFragment(String tag) {
        // Only retints: profile and deals get the selected tint, and any other tag leaves every
        // tab in the default colour.
        resetTabColors();
        if (tag.equals("fragment_profile")) {
            tintTab(profileTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
        } else if(tag.equals("fragment_deals")) {
            tintTab(dealsTab, AppThemeRepository.getInstance().getCurrentTheme().tabSelectedColor);
        }
    }

    @Override
    public void showFragment(Fragment fragment, String tag) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        // Same path as addFragmentWithArg: the soft keyboard is toggled and the fragment is
        // stacked on top with an unnamed back-stack entry.
        showFragmentNoBackStack(fragment, tag);
    }

    /**
     * Finds the live ProfileFragment in the FragmentManager and calls removeProfilePhoto().
     */
    public void refreshProfileFragment() {
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("fragment_profile");
        // Does nothing when the profile fragment is absent or not visible.
        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.removeProfilePhoto();
        }
    }

    /**
     * Passes the stored account name to the visible ProfileFragment.
     */
    public void refreshProfileAvatar() {
        ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentByTag("fragment_profile");
        // The name is read from the stored preferences at call time, and it is passed on only when
        // the profile fragment is visible.
        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.setUserName(AppPreferences.getInstance().getGoogleAccountName());
        }
    }

    @Override
    public void onSettingChanged(boolean expanded) {
        // An expanded setting gives the app bar the elevated animator and a collapsed one gives it
        // the flat animator; nothing happens before the app bar is bound or below API 21.
        if (appBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (expanded) {
                appBar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.appbar_state_elevated_animator));
            } else {
                appBar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getApplicationContext(), R.animator.appbar_state_unelevated_animator));
            }
        }
    }
}
