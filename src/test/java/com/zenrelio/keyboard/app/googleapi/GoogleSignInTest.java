/*
 * Robolectric tests of Google sign-in started from SimpleSetupActivity and of loading Play Games
 * achievements. Before each test, network permissions are granted, a fresh random email is chosen
 * and Games is reset to no achievements. setupUpToSignIn walks the setup screen until it starts
 * the sign-in request. Each test then feeds back a result through receiveResult and checks
 * AppPreferences, GoogleApiHelper and which screen was started next. Tests that sign in wait until
 * the Parse user is signed up and saved before they end. One test signs out with no network and
 * checks that ConnectivityChangeReceiver finishes the sign-out once a network returns.
 */
package com.zenrelio.keyboard.app.googleapi;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;


import com.zenrelio.keyboard.StartApp;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.parse.ParseUser;
import com.zenrelio.keyboard.AchievementRepository;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;
import com.zenrelio.keyboard.app.main.ConnectivityChangeReceiver;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.sync.CloudSyncServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.UUID;

/** Google sign-in from the setup screen and the Play Games achievements, on the sign-in and games stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

    /**
     * Set before each test from Robolectric's running application.
     */
    private Application app;
    /**
     * Unique per test; the Parse user's username is compared with it to know that this test's
     * sign-up finished.
     */
    private String email;

    @Before
    public void installAndStartTheApp() {
        // the manifest's normal permissions, granted at install (Parse's queue checks ACCESS_NETWORK_STATE)
        StartApp.grantNetworkPermissions();
        app = RuntimeEnvironment.getApplication();
        // The first eight characters of a random UUID make the local part, for example
        // "u1a2b3c4d".
        email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        // Called with no arguments, so Games returns no achievements unless a test sets them.
        Games.setAchievements();
    }

    /** The account the sign-in screen hands back, as CloudSyncServerTest makes it. */
    private Intent signInResult() throws Exception {
        // The signed-in account is built from JSON carrying this test's email and is put under the
        // "googleSignInAccount" extra.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"" + email
                + "\",\"givenName\":\"Ada\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}"));
    }

    /**
     * Both the id and the name are the string resource's value, so the repository finds the
     * achievement by app.getString(id).
     */
    private static Achievement achievement(int id, int state, int type, int steps, int totalSteps) {
        String achievementId = RuntimeEnvironment.getApplication().getString(id);
        return new Achievement() {
            public String getAchievementId() { return achievementId; }
            public String getName() { return achievementId; }
            public int getType() { return type; }
            public int getState() { return state; }
            public int getCurrentSteps() { return steps; }
            public int getTotalSteps() { return totalSteps; }
        };
    }

    /**
     * A new user on the setup screen with the keyboard enabled ticks the privacy box and "sign in with Google",
     * then chooses the keyboard: the setup starts the sign-in screen (request 1).
     */
    private ShadowActivity.IntentForResult setupUpToSignIn(SimpleSetupActivity setup) {
        // The privacy box and the Google sign-in box are ticked before the keyboard is chosen.
        setup.findViewById(R.id.accept_privacy).performClick();
        setup.findViewById(R.id.sign_in_google_checkbox).performClick();
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(),
                "com.zenrelio.keyboard.inputmethod.RedrawInputMethodService", "Zenrelio Keyboard", null);
        // The id built from the package and the input method service class is stored as the
        // default input method, so the setup sees its keyboard as chosen.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        // The setup checks the keyboard state when it gains focus, so calling this moves it on to
        // start the sign-in screen.
        setup.onWindowFocusChanged(true);
        ShadowActivity.IntentForResult signIn = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(1, signIn.requestCode);
        return signIn;
    }

    private SimpleSetupActivity startSetup() {
        // The keyboard is enabled before the activity is built, so the setup starts past the
        // enable step.
        StartApp.enableKeyboard(app);
        return Robolectric.buildActivity(SimpleSetupActivity.class).setup().get();
    }

    private static String startedClass(Activity activity) {
        Intent next;
        // Drains the started intents, skipping those with no component or aimed at the activity's
        // own class, and returns the first other class name, or null once none are left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && !next.getComponent().getClassName().equals(activity.getClass().getName())) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void signingInFromSetupKeepsTheAccountLinksTheParseUserAndOpensTheMainScreen() throws Exception {
        SimpleSetupActivity setup = startSetup();
        ShadowActivity.IntentForResult signIn = setupUpToSignIn(setup);

        // RESULT_OK with the account intent is what the sign-in screen returns on success.
        shadowOf(setup).receiveResult(signIn.intent, Activity.RESULT_OK, signInResult());

        assertEquals("Ada", AppPreferences.getInstance().getGoogleAccountName());
        assertEquals(email, AppPreferences.getInstance().getGoogleEmail());
        assertTrue(GoogleApiHelper.getInstance().isSignedIn());
        assertEquals(MainActivity.class.getName(), startedClass(setup));
        await(this::parseUserSignedUp);
    }

    /** The account's Parse user is signed up and saved: no Parse work of this test runs on into the next one. */
    private boolean parseUserSignedUp() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null && email.equals(user.getUsername()) && CloudSyncServerTest.saved(user);
    }

    @Test
    public void cancellingTheSignInGoesOnWithoutAnAccount() throws Exception {
        SimpleSetupActivity setup = startSetup();
        ShadowActivity.IntentForResult signIn = setupUpToSignIn(setup);

        // A cancelled result carries no data.
        shadowOf(setup).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

        // The cancellation is counted once, and the setup still goes on to the main screen.
        assertEquals(1, AppPreferences.getInstance().getSignInCancellations());
        assertFalse(GoogleApiHelper.getInstance().isSignedIn());
        assertNull(AppPreferences.getInstance().getGoogleEmail());
        assertEquals(MainActivity.class.getName(), startedClass(setup));
    }

    @Test
    public void aFailedSignInStaysOnTheSetupScreen() throws Exception {
        SimpleSetupActivity setup = startSetup();
        ShadowActivity.IntentForResult signIn = setupUpToSignIn(setup);

        shadowOf(setup).receiveResult(signIn.intent, 10002, null); // GamesActivityResultCodes.RESULT_SIGN_IN_FAILED

        // A failed sign-in is counted like a cancellation, but nothing is started and the setup
        // stays open.
        assertEquals(1, AppPreferences.getInstance().getSignInCancellations());
        assertFalse(GoogleApiHelper.getInstance().isSignedIn());
        assertNull(startedClass(setup));
        assertFalse(setup.isFinishing());
    }

    @Test
    public void aSignOutOfflineIsDoneByTheConnectivityReceiverWhenBackOnline() throws Exception {
        // Signs in directly from the result intent, without the setup screen, then links the Parse
        // user.
        GoogleSignIn.getSignedInAccountFromIntent(signInResult());
        GoogleApiHelper.getInstance().loginUserToParse();
        await(this::parseUserSignedUp);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the sign-out below runs offline.
        shadowOf(connectivity).clearAllNetworks();
        ComponentName receiver = new ComponentName(app, ConnectivityChangeReceiver.class);

        // Offline, the sign-out is only recorded: the flag is set, the account stays signed in and
        // the receiver is enabled to finish it later.
        GoogleApiHelper.getInstance().signOutGamesApi();
        assertTrue(AppPreferences.getInstance().shouldSignOut());
        assertTrue(GoogleApiHelper.getInstance().isSignedIn());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));

        // A connected Wi-Fi network is added and the connectivity broadcast is sent; idling the
        // looper delivers it to the receiver.
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        // Back online, the receiver signs out, clears the stored email and the flag, and disables
        // itself again.
        assertFalse(GoogleApiHelper.getInstance().isSignedIn());
        assertNull(AppPreferences.getInstance().getGoogleEmail());
        assertFalse(AppPreferences.getInstance().shouldSignOut());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void signingInLoadsThePlayGamesAchievementsAndTheirCoins() throws Exception {
        // Two achievements are set: pioneer is unlocked, and surfer is incremental and only
        // revealed at 2 of 5 steps.
        Games.setAchievements(
                achievement(R.string.achievement_pioneer, Achievement.STATE_UNLOCKED, Achievement.TYPE_STANDARD, 0, 0),
                achievement(R.string.achievement_surfer, Achievement.STATE_REVEALED, Achievement.TYPE_INCREMENTAL, 2, 5));
        SimpleSetupActivity setup = startSetup();
        ShadowActivity.IntentForResult signIn = setupUpToSignIn(setup);
        // Nothing is loaded before sign-in, so no achievement is unclaimed yet.
        assertFalse(GoogleApiHelper.getInstance().isAnyUnclaimedAchievement());

        shadowOf(setup).receiveResult(signIn.intent, Activity.RESULT_OK, signInResult());

        // Waits for both achievements and for the Parse user, so no background work runs into the
        // next test.
        await(() -> AchievementRepository.getInstance().getAchievements().size() == 2 && parseUserSignedUp());
        AchievementModel pioneer = AchievementRepository.getInstance().getAchievement(app.getString(R.string.achievement_pioneer));
        assertTrue(pioneer.isUnlocked());
        assertFalse(pioneer.isClaimed());
        // An achievement's coins come from the integer resource with the same name as its string
        // id.
        assertEquals(app.getResources().getInteger(R.integer.achievement_pioneer), pioneer.getCoins());
        // An incremental achievement that is only revealed, at 2 of 5 steps, counts as not
        // unlocked.
        assertFalse(AchievementRepository.getInstance().getAchievement(app.getString(R.string.achievement_surfer)).isUnlocked());
        // the keyboard menu's red dot
        assertTrue(GoogleApiHelper.getInstance().isAnyUnclaimedAchievement());
    }
}
