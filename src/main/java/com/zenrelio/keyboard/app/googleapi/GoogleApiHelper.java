/*
 * Singleton around Google sign-in: initialize must run before getInstance. Sign-in first tries
 * silently and may fall back to the sign-in screen. A successful sign-in stores the name and email
 * in AppPreferences, links or signs up the Parse user through CloudSync, and loads achievements.
 * The outcome goes to a weakly held GoogleSignInInterface. resolvingConnectionFailure blocks a
 * second sign-in screen until loginUserToParse, userCancelledSignIn or a failed launch clears it.
 */
package com.zenrelio.keyboard.app.googleapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.zenrelio.keyboard.AchievementRepository;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;
import com.zenrelio.keyboard.managers.AchievementsStateManager;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.utils.SystemUtils;

import java.lang.ref.WeakReference;

/**
 * The Google sign-in (Play Games profile) of the user: signs in silently or through the sign-in screen, links the
 * account to the Parse user, signs out, and marks the achievements changed.
 */
public class GoogleApiHelper {
    /** Request code of the sign-in screen; StoreActivity handles its result. */
    private static final int RC_SIGN_IN = 9001;
    /** After this many cancelled sign-in screens the app stops offering one by itself. */
    private static final int MAX_SIGN_IN_CANCELLATIONS = 3;

    /**
     * Replaced on each initialize call. getInstance throws IllegalStateException until the first
     * one.
     */
    private static GoogleApiHelper instance;

    private final Context appContext;
    private final GoogleSignInClient googleSignInClient;
    private final GoogleGamesAchievements gamesAchievements;
    /**
     * Held weakly, so the helper doesn't keep a screen alive. It starts empty, and while empty
     * every success or failure notice is dropped.
     */
    private WeakReference<GoogleSignInInterface> gamesInterface = new WeakReference<>(null);
    /**
     * True while a sign-in screen this class launched may still be open.
     */
    private boolean resolvingConnectionFailure;

    private GoogleApiHelper(Context context) {
        appContext = context.getApplicationContext();
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(appContext, options);
        gamesAchievements = new GoogleGamesAchievements(appContext);
    }

    public static void initialize(Context context) {
        instance = new GoogleApiHelper(context);
    }

    public static GoogleApiHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    /**
     * Asks GoogleSignIn for the last signed-in account and ignores the stored preferences.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(appContext) != null;
    }

    public GoogleSignInClient getGoogleSignInApiClient() {
        return googleSignInClient;
    }

    public void setGamesInterface(GoogleSignInInterface signInInterface) {
        gamesInterface = new WeakReference<>(signInInterface);
    }

    public void setResolvingConnectionFailure(boolean resolvingConnectionFailure) {
        this.resolvingConnectionFailure = resolvingConnectionFailure;
    }

    /**
     * Signs in silently; if that fails and silentOnly is not set, shows the sign-in screen from the activity
     * (unless one is already showing or the user keeps cancelling it).
     */
    public void startGoogleSignApi(final Activity activity, final boolean silentOnly) {
        // The listener runs on success and on failure alike. Success goes to onSignedIn, and
        // failure shows the screen only when silentOnly is false and the activity is still alive.
        // Otherwise it reports the failure.
        googleSignInClient.silentSignIn().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                onSignedIn(task.getResult());
            } else if (!silentOnly && !activity.isFinishing()) {
                startSignInScreen(activity);
            } else {
                notifySignInFailed();
            }
        });
    }

    private void startSignInScreen(Activity activity) {
        // Returns without notifying anyone, since the screen already showing will report its own
        // result.
        if (resolvingConnectionFailure) {
            return;
        }
        // Turned-off auto start or no network counts as a failed sign-in, and no screen is shown.
        if (!AppPreferences.getInstance().isAutoStartSignIn() || !SystemUtils.isWifiOrMobileConnected(appContext)) {
            notifySignInFailed();
            return;
        }
        // Set before launching, so a second call while the screen is open does nothing.
        resolvingConnectionFailure = true;
        try {
            activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            // No activity handles the sign-in intent, so the flag is cleared to allow a later try.
            resolvingConnectionFailure = false;
            notifySignInFailed();
        }
    }

    private void onSignedIn(GoogleSignInAccount account) {
        AppPreferences.getInstance().setGoogleAccountName(account.getGivenName());
        AppPreferences.getInstance().setGoogleEmail(account.getEmail());
        // A successful sign-in starts the cancellation count over, so auto start needs three more
        // cancels to turn off.
        AppPreferences.getInstance().resetSignInCancellations();
        ParseUser parseUser = ParseUser.getCurrentUser();
        // A missing or anonymous Parse user is linked first, and loginUserToParse loads
        // achievements itself. An already linked user only needs the achievements.
        if (parseUser == null || ParseAnonymousUtils.isLinked(parseUser)) {
            loginUserToParse();
        } else {
            gamesAchievements.loadAchievements(googleSignInClient.asGoogleApiClient());
        }
        GoogleSignInInterface signInInterface = gamesInterface.get();
        if (signInInterface != null) {
            signInInterface.onSignInSuccessful();
        }
    }

    private void notifySignInFailed() {
        GoogleSignInInterface signInInterface = gamesInterface.get();
        if (signInInterface != null) {
            signInInterface.onSignInFailed();
        }
    }

    /**
     * Links the signed-in Google account to the Parse user (signing it up if needed).
     */
    public void loginUserToParse() {
        // Clearing the flag here ends a pending sign-in screen, so a later startSignInScreen may
        // show one again.
        resolvingConnectionFailure = false;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(appContext);
        if (account != null) {
            AppPreferences.getInstance().setGoogleAccountName(account.getGivenName());
            AppPreferences.getInstance().setGoogleEmail(account.getEmail());
            gamesAchievements.loadAchievements(googleSignInClient.asGoogleApiClient());
        }
        // The email comes from the preferences, so one stored by an earlier sign-in still lets the
        // link go ahead.
        if (AppPreferences.getInstance().getGoogleEmail() == null) {
            // not signed in: no account to link
            return;
        }
        CloudSync.getInstance().linkOrSignUp();
    }

    public void userCancelledSignIn() {
        resolvingConnectionFailure = false;
        // For example, when the count returned by the third cancel reaches 3, auto start is turned
        // off and only an explicit sign-in shows the screen again.
        if (AppPreferences.getInstance().incrementSignInCancellations() >= MAX_SIGN_IN_CANCELLATIONS) {
            AppPreferences.getInstance().setAutoStartSignIn(false);
        }
        notifySignInFailed();
    }

    /**
     * Signs out of Google; offline, the sign-out waits for the connection (see ConnectivityChangeReceiver).
     */
    public void signOutGamesApi() {
        // Offline, nothing is cleared yet. The shouldSignOut flag and the connectivity receiver
        // defer the sign-out until a connection appears.
        if (!SystemUtils.isWifiOrMobileConnected(appContext)) {
            AppPreferences.getInstance().setShouldSignOut(true);
            SystemUtils.enableConnectivityReceiver(appContext);
            return;
        }
        // The listener runs even if the sign-out task fails, so the stored account is cleared
        // either way.
        googleSignInClient.signOut().addOnCompleteListener(task -> {
            AppPreferences.getInstance().setGoogleAccountName(null);
            AppPreferences.getInstance().setGoogleEmail(null);
            // the user chose to leave: don't offer the sign-in screen by itself again
            AppPreferences.getInstance().setAutoStartSignIn(false);
            // Reports a failed sign-in so the screen shows the signed-out state.
            notifySignInFailed();
        });
    }

    public boolean isAnyUnclaimedAchievement() {
        // Returns true at the first achievement that is unlocked but not claimed. An empty list
        // gives false.
        for (AchievementModel model : AchievementRepository.getInstance().getAchievements()) {
            if (model.isUnlocked() && !model.isClaimed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This and the two methods below do the same thing: they set the achievements-changed flag for
     * whatever observes AchievementsStateManager. The model argument is not read.
     */
    public void sendAchievementSyncedNotification() {
        AchievementsStateManager.getInstance().setAchievementsChanged(true);
    }

    public void sendAchievementUnlockedNotification(AchievementModel model) {
        AchievementsStateManager.getInstance().setAchievementsChanged(true);
    }

    public void sendAchievementClaimedNotification(AchievementModel model) {
        AchievementsStateManager.getInstance().setAchievementsChanged(true);
    }
}
