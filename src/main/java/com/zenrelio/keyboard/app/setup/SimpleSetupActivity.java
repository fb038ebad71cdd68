package com.zenrelio.keyboard.app.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.app.googleapi.GoogleSignInInterface;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.splashscreen.SplashDialog;
import com.zenrelio.keyboard.connectivity.ConnectivityHelper;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.ui.agreement.AgreementActivity;
import com.zenrelio.keyboard.utils.AgreementStatus;
import com.zenrelio.keyboard.utils.AgreementType;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SdkCompat;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.UiHelper;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Guides the user through enabling and activating the keyboard, then opens the main screen.
 */
public class SimpleSetupActivity extends AppCompatActivity implements GoogleSignInInterface {
    private SplashDialog splashDialog;
    private CheckBox acceptPrivacyCheckBox;
    private AlertDialog rootedDeviceDialog;
    protected LinearLayout enableKeyboardButton;
    protected LinearLayout activateKeyboardButton;
    protected CheckBox signInCheckBox;
    private TextView privacyPolicyText;
    private boolean googleSignInStarted;

    /** Helper to observe changes in the system settings (for the list of enabled keyboards) */
    private SettingsObserver settingsObserver;

    /** Current step of the setup process */
    protected SetupState setupState;

    private InputMethodManager inputMethodManager;

    static {
        // Allow vector drawables to be loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the status bar color.
        SdkCompat.setStatusBarColor(
                getWindow(), ViewUtils.getColor(this, R.color.colorPrimaryDark));
        AppUtils.applyLocale(this);
        setContentView(R.layout.activity_setup);

        // Show the splash while the keyboard is not enabled yet.
        if (! SystemUtils.isImeEnabled(this)) {
            splashDialog = new SplashDialog(this);
            splashDialog.show();
        }

        inputMethodManager = getInputMethodManager();
        settingsObserver = registerSettingsObserver();
        bindViews();

        if(ConnectivityHelper.INSTANCE.isNetworkAvailable(getApplicationContext())) {
            setupPrivacyLinks();
        } else {
            ConnectivityHelper.INSTANCE.showConnectionFailedDialog(this, false);
        }

        if(isEnableStep()) {
            acceptPrivacyCheckBox.setChecked(AppPreferences.getInstance().isUserAccepted());
        }

        TextView enableRedrawTerm = findViewById(R.id.enable_redraw);
        TextView activateRedrawTerm = findViewById(R.id.activate_redraw);
        acceptPrivacyCheckBox.setVisibility(View.VISIBLE);

        privacyPolicyText.setGravity(Gravity.START);

        if(AppPreferences.getInstance().isPrivacyCheckBox()) {
            if(SystemUtils.isImeDefault(this)) {
                acceptPrivacyCheckBox.setChecked(true);
                setState(SetupState.DONE);
                launchActivity(MainActivity.class);
            }
        }

        acceptPrivacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // checkbox status is changed from uncheck to checked.
                if (isChecked && setupState == SetupState.DONE) {
                    AppPreferences.getInstance().setPrivacyCheckBox(isChecked);
                    launchActivity(MainActivity.class);
                }
            }
        });

        SpannableStringBuilder strAcceptPrivacyCheckBox = new SpannableStringBuilder(getString(R.string.setup_enable_keyboard));
        SpannableStringBuilder strAcceptPrivacyCheckBox2 = new SpannableStringBuilder(getString(R.string.setup_activate_keyboard));

        String privacySettingsText = getResources().getString(R.string.on_boarding_redraw_term);
        Pattern pattern1 = Pattern.compile(privacySettingsText, Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern1.matcher(getString(R.string.setup_enable_keyboard));
        if (matcher.find()) {
            strAcceptPrivacyCheckBox.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        matcher = pattern1.matcher(getString(R.string.setup_activate_keyboard));
        if (matcher.find()) {
            strAcceptPrivacyCheckBox2.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        enableRedrawTerm.setText(strAcceptPrivacyCheckBox);
        activateRedrawTerm.setText(strAcceptPrivacyCheckBox2);

        googleSignInStarted = false;
        // Start the setup process from the current keyboard state.
        setState(computeInitialState());
        if(setupState != SetupState.DONE) {
            boolean isRooted = CommonUtils.isRooted(this);
            if (isRooted) { // rooted device
                showRootedDeviceWarning(true);
            } else {
                showRootedDeviceWarning(false);
            }
        }
    }

    private void setupPrivacyLinks() {
        String privacyString = getString(R.string.setup_agreement_text);
        SpannableString spannableString = new SpannableString(privacyString);
        String userAgreementText = getString(R.string.terms_of_service);
        String privacyPolicyLink = getString(R.string.privacy_policy);
        int agreementIndex = privacyString.indexOf(userAgreementText);
        int privacyPolicyIndex = privacyString.indexOf(privacyPolicyLink);

        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent agreementIntent = new Intent(SimpleSetupActivity.this, AgreementActivity.class);
                agreementIntent.putExtra("agreementType", AgreementType.LOGIN);
                agreementIntent.putExtra("userAgreementType", AgreementStatus.NOT_ACCEPTED);
                startActivity(agreementIntent);
            }
        };

        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent agreementIntent = new Intent(SimpleSetupActivity.this, AgreementActivity.class);
                agreementIntent.putExtra("agreementType", AgreementType.LOGIN);
                agreementIntent.putExtra("privacyPolicyType", AgreementStatus.NOT_ACCEPTED);
                startActivity(agreementIntent);
            }
        };

        spannableString.setSpan(agreementSpan, agreementIndex, agreementIndex + userAgreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(policySpan, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyPolicyText.setLinksClickable(true);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyText.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSettingsObserver();
    }

    /** Called when the user focus moves to or from our Activity */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The user may have enabled or activated the keyboard meanwhile, so refresh.
            refreshSetupState();
        }
    }

    @Override
    public void onBackPressed() {
        if (setupState == SetupState.DONE) {
            super.onBackPressed();
        } else {
            UiHelper.showInfoDialog(
                    this,
                    setupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD
                            || setupState == SetupState.USER_OPENED_ENABLE_SCREEN
                            || setupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD
                            ? getString(R.string.setup_dialog_keyboard_not_enabled)
                            : setupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                            || setupState == SetupState.USER_OPENED_ACTIVATE_SCREEN
                            || setupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD
                            ? getString(R.string.setup_dialog_keyboard_not_activated)
                            : "",
                    getString(R.string.setup_exit_confirmation_question));
        }
    }

    /** Locate the views */
    public void bindViews() {
        enableKeyboardButton = findViewById(R.id.enableKbButton);
        activateKeyboardButton = findViewById(R.id.activateKbButton);
        privacyPolicyText = findViewById(R.id.privacy_and_policy_txt);
        signInCheckBox = findViewById(R.id.sign_in_google_checkbox);
        acceptPrivacyCheckBox = findViewById(R.id.accept_privacy);
        // continueSetup starts the Google sign-in once the keyboard is set up if the user ticked the box
        signInCheckBox.setOnCheckedChangeListener((box, checked) -> AppPreferences.getInstance().setSignInChecked(checked));

        enableKeyboardButton.setOnClickListener(new View.OnClickListener() {
            /** Called when the user clicked the "enable keyboard" button */
            @Override
            public void onClick(View view) {
                showEnableDisclaimer();
            }
        });
        activateKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleActivateClick();
            }
        });
    }

    public void launchActivity(Class mainActivityClass) {
        if(acceptPrivacyCheckBox.isChecked() && setupState == SetupState.DONE) {
            AppPreferences.getInstance().setUserAccepted(true);

            Intent launchIntent = new Intent(this, mainActivityClass);
            launchIntent.putExtras(getIntent());
            startActivity(launchIntent);
            finish();
        } else {
            Toast.makeText(this, R.string.accept_privacy, Toast.LENGTH_LONG).show();
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            privacyPolicyText.startAnimation(shake);
        }
    }

    public void startGoogleSignIn() {
        if(signInCheckBox.isChecked() && SystemUtils.isWifiOrMobileConnected(this)) {
            GoogleSignInClient googleSignInClient = GoogleApiHelper.getInstance()
                    .getGoogleSignInApiClient();
            if (googleSignInClient != null) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 1);
            }
        } else {
            CloudSync.getInstance().logInAnonymously();
            launchActivity(MainActivity.class);
        }
    }

    public void updateButtons() {
        styleButton(
                enableKeyboardButton,
                isEnableStep(),
                SystemUtils.isImeEnabled(this) /* done */,
                setupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD);
        styleButton(
                activateKeyboardButton,
                isActivateStep(),
                SystemUtils.isImeDefault(this) /* done */,
                setupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD);
    }

    private void styleButton(
            LinearLayout keyboardButton,
            boolean current,
            boolean done,
            boolean dontWantTo) {

        if (done && dontWantTo) {
            throw new IllegalArgumentException();
        }

        SdkCompat.setElevationFromDimen(keyboardButton, R.dimen.redraw_button_elevation_normal);
        keyboardButton.setEnabled(current);
        if (done) {
            keyboardButton.setSelected(true);
        } else {
            keyboardButton.setSelected(false);
        }
        if (current && !done) {
            SdkCompat.setElevationFromDimen(keyboardButton, R.dimen.redraw_button_elevation_active);
        }
    }

    /**
     * Call the state machine and refresh the GUI. This should be called from various events, to
     * ensure that our internal setupState and the GUI reflect the true state of the Settings.
     */
    protected void refreshSetupState() {
        final SetupState oldState = setupState;
        advanceSetupState();
        final SetupState newState = setupState;

        // Log to analytics if needed.
        if (oldState == SetupState.USER_OPENED_ENABLE_SCREEN
                && newState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD) {
            AnalyticsTracker.getInstance().trackEvent("enabled_keyboard");
        }
        if (oldState == SetupState.USER_OPENED_ACTIVATE_SCREEN
                && newState == SetupState.DONE) {
            AnalyticsTracker.getInstance().trackEvent("activate_keyboard");
        }

        updateButtons();

        // Once the setup is done, move on to sign-in or the main screen.
        if (setupState == SetupState.DONE) {
            continueSetup(true);
        }
    }

    public void continueSetup(boolean setup) {
        if(!googleSignInStarted && AppPreferences.getInstance().isSignInChecked()) {
            startGoogleSignIn();
            googleSignInStarted = true;
        } else {
            CloudSync.getInstance().logInAnonymously();
            launchActivity(MainActivity.class);
        }
    }

    /** Called when the user clicked the "enable keyboard" button */
    private void showEnableDisclaimer() {
        // make sure we are still on the same step
        if (isEnableStep()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setState(SetupState.USER_OPENED_ENABLE_SCREEN);
                    openInputMethodSettings();
                }};

            UiHelper.showCustomViewDialog(this,
                    R.layout.dialog_enable_disclaimer_view,
                    getResources().getString(R.string.app_name),
                    runnable);
        }
    }

    /** Called when the user clicked the "activate keyboard" button */
    private void handleActivateClick() {
        if(setupState == SetupState.DONE) {
            launchActivity(MainActivity.class);
        } else {
            // make sure we are still on the same step.
            onWindowFocusChanged(true);
            if (isActivateStep()) {
                setState(SetupState.USER_OPENED_ACTIVATE_SCREEN);
                showInputMethodPicker();
            }
        }
    }

    /** Watches the secure system settings, where the list of enabled keyboards is kept. */
    private class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Bring the setup screen back once the user has enabled the keyboard in the settings.
            if (setupState == SetupState.USER_OPENED_ENABLE_SCREEN) {
                if (SystemUtils.isImeEnabled(SimpleSetupActivity.this.getBaseContext())) {
                    relaunchSetup();
                }
            }
        }
    }

    /** Register a new SettingsObserver. Return created object. */
    private SettingsObserver registerSettingsObserver() {
        final SettingsObserver settingsObserver = new SettingsObserver();
        final ContentResolver contentResolver = getContentResolver();
        contentResolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, settingsObserver);
        return settingsObserver;
    }

    /** Remove the previously registered SettingsObserver. */
    private void unregisterSettingsObserver() {
        final ContentResolver contentResolver = getContentResolver();
        contentResolver.unregisterContentObserver(settingsObserver);
    }

    /**
     * Checks whether the keyboard is enabled and active and updates our current setupState
     * accordingly.
     */
    private void advanceSetupState() {
        // Remember the state we start from.
        final SetupState oldState = setupState;

        // Get the new values for the user Relevant information.
        final boolean imeEnabled = SystemUtils.isImeEnabled(this);
        final boolean imeActive = SystemUtils.isImeDefault(this);

        // First, handle the special case if user never enabled the keyboard.
        if (! imeEnabled) {
            setState(SetupState.USER_SHOULD_ENABLE_KEYBOARD);
        }
        // Second, handle all the other cases depending on current setupState.
        else switch (setupState) {
            case USER_SHOULD_ENABLE_KEYBOARD:
                // IME is already enabled, go to the next step: activate it.
                if (imeEnabled) {
                    setState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                }
                break;
            case USER_OPENED_ENABLE_SCREEN:
                // The user just returned from the settings screen. Set the next setupState depending
                // on whether they enabled IME or not.
                setState(imeEnabled
                        ? SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                        : SetupState.USER_DID_NOT_ENABLE_KEYBOARD);
                break;
            case USER_DID_NOT_ENABLE_KEYBOARD:
                // User has already been warned. Let him proceed to the next step if he finally
                // enabled it.
                if (imeEnabled) {
                    setState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                }
                break;
            case USER_SHOULD_ACTIVATE_KEYBOARD:
                // User just enabled it. Move on if they activated it.
                if (imeActive) {
                    setState(SetupState.DONE);
                }
                break;
            case USER_OPENED_ACTIVATE_SCREEN:
                // The user just returned from the picker. Set the next setupState depending
                // on whether they activated the keyboard or not.
                setState(imeActive
                        ? SetupState.DONE
                        : SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD);
                break;
            case USER_DID_NOT_ACTIVATE_KEYBOARD:
                // User has already been warned. Let him proceed to the next step if they finally
                // activated it.
                if (imeActive) {
                    setState(SetupState.DONE);
                }
                break;
            case DONE:
                // Moves back if IME is not active anymore.
                if (! imeActive) {
                    setState(SetupState.USER_SHOULD_ACTIVATE_KEYBOARD);
                }
                break;
            default:
                break;
        }

        // If the setupState has changed, keep processing it.
        if (setupState != oldState) advanceSetupState();
    }

    private SetupState computeInitialState() {
        // First, handle the special case if the keyboard is already active
        if (SystemUtils.isImeDefault(this)) {
            return SetupState.DONE;
        }

        // Then check whether it is at least enabled.
        else if (SystemUtils.isImeEnabled(this)) {
            return SetupState.USER_SHOULD_ACTIVATE_KEYBOARD;
        }
        else {
            return SetupState.USER_SHOULD_ENABLE_KEYBOARD;
        }
    }

    /** Keep track to the current step of the setup process. */
    protected enum SetupState {
        /** User should enable the keyboard. */
        USER_SHOULD_ENABLE_KEYBOARD,
        /** User opened the settings screen and didn't yet return. */
        USER_OPENED_ENABLE_SCREEN,
        /** User chose to not enable the keyboard. */
        USER_DID_NOT_ENABLE_KEYBOARD,
        /** User should activate the keyboard. */
        USER_SHOULD_ACTIVATE_KEYBOARD,
        /** User opened the input method picker and didn't yet return. */
        USER_OPENED_ACTIVATE_SCREEN,
        /** User chose to not activate the keyboard. */
        USER_DID_NOT_ACTIVATE_KEYBOARD,
        /** User didn't accept the privacy policy */
        USER_DID_NOT_ACCEPTED_PRIVACY,
        /** The keyboard is enabled and active. */
        DONE,
    }

    /**
     * Shows the system dialog that lets the user choose the current input method.
     */
    private void showInputMethodPicker() {
        inputMethodManager.showInputMethodPicker();
    }

    private void setState(SetupState setupState) {
        this.setupState = setupState;
        // Persist the current step.
        AppPreferences.getInstance().setSetupState(setupState.ordinal());
    }

    protected boolean isEnableStep() {
        return setupState == SetupState.USER_SHOULD_ENABLE_KEYBOARD
                || setupState == SetupState.USER_DID_NOT_ENABLE_KEYBOARD;
    }

    protected boolean isActivateStep() {
        return setupState == SetupState.USER_SHOULD_ACTIVATE_KEYBOARD
                || setupState == SetupState.USER_DID_NOT_ACTIVATE_KEYBOARD;
    }

    private void openInputMethodSettings() {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        SdkCompat.addNewTaskFlag(intent);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Brings the setup screen back to the front. */
    private void relaunchSetup() {
        final Intent intent = new Intent(getApplicationContext(), SimpleSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            GoogleApiHelper.getInstance().setResolvingConnectionFailure(false);
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else if (resultCode == RESULT_CANCELED) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
                launchActivity(MainActivity.class);
            } else if (resultCode == 10002) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        AppPreferences.getInstance().setSignInChecked(true);
        try {
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);

            if (acct != null) {
                AppPreferences.getInstance().setGoogleAccountName(acct.getGivenName());
                AppPreferences.getInstance().setGoogleEmail(acct.getEmail());
                GoogleApiHelper.getInstance().loginUserToParse();
                // Signed in successfully, show authenticated UI.
                launchActivity(MainActivity.class);
            }
        } catch (ApiException e) {
            // Status code 16: the sign-in was cancelled.
            if(e.getStatusCode() == 16) {
                GoogleApiHelper.getInstance().userCancelledSignIn();
                launchActivity(MainActivity.class);
            }
        }
    }

    @Override
    public void onSignInSuccessful() {
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInFailedNeedMoreInfo() {
    }

    @Override
    public Activity getSignInCallingActivity() {
        return null;
    }

    public void dismissSplash() {
        dismissSplashSafely();
    }

    /**
     * Called by a {@link PresentationFragment} page when the user touches it. This screen
     * shows no presentation pager (nothing attaches {@link SetupPagerAdapter}), so there is
     * no page auto-advance to stop.
     */
    public void onPresentationTouched() {
    }

    /**
     * Dismisses the splash only while its activity is still alive.
     */
    private void dismissSplashSafely() {
        if (splashDialog != null) {
            if(splashDialog.isShowing()){
                final Context splashContext = ((ContextWrapper) splashDialog.getContext()).getBaseContext();
                if (splashContext instanceof Activity) {
                    if (Build.VERSION.SDK_INT >= 17 ){
                        Activity activity = (Activity) splashContext;
                        if(!activity.isFinishing() && !activity.isDestroyed()) {
                            dismissSplashDialog();
                        }
                    }
                    else {
                        Activity activity = (Activity) splashContext;
                        if(!activity.isFinishing()) {
                            dismissSplashDialog();
                        }
                    }
                } else {
                    dismissSplashDialog();
                }
            }
            splashDialog = null;
        }
    }

    public void dismissSplashDialog(){
        try {
            splashDialog.dismiss();
        }catch (Exception ignored) {
        } finally {
            splashDialog = null;
        }
    }

    public void showRootedDeviceWarning(boolean rooted){
         if(rooted && !isFinishing()) {
             AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
             alertDialogBuilder.setTitle(getResources().getText(R.string.alert_dialog_rooted_device_title));
             alertDialogBuilder.setMessage(getResources().getText(R.string.alert_dialog_rooted_device_message));
             alertDialogBuilder.setPositiveButton(getResources().getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     if(rootedDeviceDialog != null) {
                        rootedDeviceDialog.dismiss();
                     }
                     exitApp();
                 }
             });
             alertDialogBuilder.setNegativeButton(getResources().getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     if(rootedDeviceDialog != null) {
                         rootedDeviceDialog.dismiss();
                     }
                     exitApp();
                 }
             });

             alertDialogBuilder.setCancelable(false);
             rootedDeviceDialog = alertDialogBuilder.create();
             rootedDeviceDialog.show();
         }
    }

    private void exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
        Process.killProcess(Process.myPid());
    }
}
