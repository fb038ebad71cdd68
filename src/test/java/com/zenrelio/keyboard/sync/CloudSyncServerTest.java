/*
 * Drives the app's Parse sign-in and sync paths against a running Parse server: anonymous login, a
 * Google sign-in that turns into a Parse account, the sign-in check job, and restoring purchases,
 * journey days and daily counters. Each test calls the app's singletons (CloudSync,
 * GoogleApiHelper, CloudSyncManager, AppPreferences), which do their Parse work in the background.
 * The test then polls with await until the current ParseUser or a server query shows the result.
 * signInWithGoogle must run before loginUserToParse, which reads the signed-in Google account it
 * leaves behind.
 */
package com.zenrelio.keyboard.sync;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.work.impl.WorkManagerInitializer;

import com.zenrelio.keyboard.StartApp;
import com.android.inputmethod.dictionarypack.CommonPreferences;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.managers.CloudSyncManager;
import com.zenrelio.keyboard.signin.CheckParseSignInJob;
import com.zenrelio.keyboard.typing.skills.DailyCounters;
import com.zenrelio.keyboard.utils.UiHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/** The app's Parse jobs against the running parse-server (stubs/parse-server, started by .ci/run). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CloudSyncServerTest {

    @Before
    public void installAndStartTheApp() {
        // Android grants the manifest's normal permissions at install, before the app starts (Parse's saveEventually
        // queue checks ACCESS_NETWORK_STATE when Parse.initialize makes it); Robolectric leaves that to the test
        StartApp.grantNetworkPermissions();
        // With LazyApplication ON, the application and its start-up are first made by this call,
        // so the permission grant above comes before Parse is initialized.
        RuntimeEnvironment.getApplication();
    }

    public static boolean saved(ParseUser user) {
        // False for a null user or one without a server id, so polling can start before login has
        // produced a user; isDirty also keeps it false while local changes are unsaved.
        return user != null && user.getObjectId() != null && !user.isDirty();
    }

    /** The sign-in stand-in completes a Google sign-in with a new account; returns its e-mail. */
    static String signInWithGoogle() throws Exception {
        // Eight random characters from a UUID give each test an e-mail, and so a Parse username,
        // that is not yet taken on the server.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"" + email
                + "\",\"givenName\":\"Ada\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[]}");
        // Hands the account to GoogleSignIn as a sign-in result intent; its e-mail later becomes
        // the Parse username, as the awaits below check.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("googleSignInAccount", account));
        return email;
    }

    @Test
    public void setupWithoutGoogleLogsInAnonymously() throws Exception {
        CloudSync.getInstance().logInAnonymously();

        await(() -> saved(ParseUser.getCurrentUser()));
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        assertNotNull(ParseUser.getCurrentUser().getSessionToken());
    }

    @Test
    public void googleSignInTurnsTheAnonymousUserIntoAnAccount() throws Exception {
        CloudSync.getInstance().logInAnonymously();
        await(() -> saved(ParseUser.getCurrentUser()));
        // Kept to prove below that the Google account reuses this user object rather than making a
        // new one.
        String anonymousId = ParseUser.getCurrentUser().getObjectId();

        String email = signInWithGoogle();
        GoogleApiHelper.getInstance().loginUserToParse();

        // The username alone could change locally before the save finishes, so saved is required
        // as well.
        await(() -> email.equals(ParseUser.getCurrentUser().getUsername()) && saved(ParseUser.getCurrentUser()));
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals(anonymousId, user.getObjectId());
        assertFalse(ParseAnonymousUtils.isLinked(user));
        assertEquals("google", user.getString("type"));
    }

    @Test
    public void afterLogOutTheSameGoogleAccountLogsBackIn() throws Exception {
        String email = signInWithGoogle();
        GoogleApiHelper.getInstance().loginUserToParse();
        await(() -> saved(ParseUser.getCurrentUser()) && ParseUser.getCurrentUser().getACL() != null);
        String id = ParseUser.getCurrentUser().getObjectId();
        // the user logs out later: let the sign-up's own follow-up saves and callbacks finish first
        ParseUser.getCurrentUser().saveInBackground().waitForCompletion();
        // Robolectric's main looper runs posted callbacks only when idled, so it is idled every 20
        // ms for 1.5 s; a callback left over from the sign-up could otherwise run after logOut.
        for (long until = System.currentTimeMillis() + 1500; System.currentTimeMillis() < until; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }

        CloudSync.getInstance().logOut();
        // logOut clears the current user before it returns, so no await is needed here.
        assertNull(ParseUser.getCurrentUser());

        // signing up again fails (the name is taken), so the app logs in with the same derived password
        GoogleApiHelper.getInstance().loginUserToParse();
        await(() -> ParseUser.getCurrentUser() != null);
        // The same object id shows a login to the existing account, not a second sign-up.
        assertEquals(id, ParseUser.getCurrentUser().getObjectId());
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void theSignInCheckJobRetriesAFailedSignUp() throws Exception {
        String email = signInWithGoogle();
        // what CloudSync.signUp leaves when the sign-up threw
        CommonPreferences.getCommonPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("exception_parse_signup", true).apply();
        // The returned id is the one JobProxy.Common looks up to find the pending request.
        int jobId = CheckParseSignInJob.schedule();

        // the job runs as android-job's PlatformJobService runs it
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), jobId);
        JobRequest request = common.getPendingRequest(true, true);
        // The tag confirms that the pending request is the sign-in check job and not some other
        // scheduled job.
        assertEquals("check-parse-sign-in-job", request.getTag());
        common.executeJobRequest(request, null);

        await(() -> ParseUser.getCurrentUser() != null && email.equals(ParseUser.getCurrentUser().getUsername())
                && saved(ParseUser.getCurrentUser()));
        // The default is true, so this passes only if the job wrote the flag back as false;
        // removing the key would fail it.
        assertFalse(CommonPreferences.getCommonPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("exception_parse_signup", true));
    }

    @Test
    public void syncRestoresPurchasesIntoPreferencesAndRewardStore() throws Exception {
        CloudSync.getInstance().logInAnonymously();
        await(() -> saved(ParseUser.getCurrentUser()));
        // what the user bought on another device
        ParseUser user = ParseUser.getCurrentUser();
        user.put("purchased_themes", Arrays.asList(item("theme", "101", "30")));
        user.put("purchased_stickers", Arrays.asList(item("sticker", "201", "20")));
        user.put("purchased_personalize", Arrays.asList(item("personalize", "301", "10")));
        ParseObject translate = new ParseObject("TranslateOption");
        translate.put("translate_lifetime", System.currentTimeMillis());
        user.put("translate_option", translate);
        // save blocks until the server holds the purchases, so the sync below reads them from the
        // server.
        user.save();
        signInWithGoogle();
        // A one-element array lets the listener lambda write a flag that the await lambda reads.
        boolean[] synced = {false};
        CloudSync.getInstance().addListener(() -> synced[0] = true);

        CloudSyncManager.getInstance().syncIfSignedIn();

        await(() -> synced[0]);
        assertTrue(RewardStore.getInstance().owns(101));
        assertTrue(RewardStore.getInstance().owns(201));
        assertTrue(RewardStore.getInstance().owns(301));
        // 60 is the sum of the three item costs set above: 30 + 20 + 10.
        assertEquals(60, AppPreferences.getInstance().getThemesCoins());
        assertNotNull(AppPreferences.getInstance().getTranslateOption());
    }

    /**
     * Builds a purchase row whose keys start with the kind, e.g. item("theme", "101", "30") puts
     * theme_id "101" and theme_cost "30"; both values are strings.
     */
    static ParseObject item(String kind, String id, String cost) {
        ParseObject item = new ParseObject("PurchasedItem");
        item.put(kind + "_id", id);
        item.put(kind + "_cost", cost);
        return item;
    }

    @Test
    public void journeyDaysAreRestoredAfterTheAppDataIsCleared() throws Exception {
        signInWithGoogle();
        GoogleApiHelper.getInstance().loginUserToParse();
        await(() -> saved(ParseUser.getCurrentUser()) && ParseUser.getCurrentUser().getACL() != null);
        String id = ParseUser.getCurrentUser().getObjectId();
        CloudSync.getInstance().saveUnlockedDay(6);
        CloudSync.getInstance().saveCompletedDay(5);
        // Polls the server copy of the user; any exception while it is not yet readable counts as
        // "not yet" and keeps the wait going.
        await(() -> {
            try {
                ParseUser stored = ParseUser.getQuery().get(id);
                return stored.getInt("journey_completed_day") == 5 && stored.getInt("journey_unlocked_day") == 6;
            } catch (Exception e) {
                return false;
            }
        });

        // the app's data is cleared: no Parse user and the journey from its start
        CloudSync.getInstance().logOut();
        // Day 0 and unlock day 1 stand for a journey started from scratch, so the restored 5 and 6
        // cannot come from local preferences.
        AppPreferences.getInstance().setJourneyCurrentDay(0);
        AppPreferences.getInstance().setJourneyUnlockDay(1);
        GoogleApiHelper.getInstance().loginUserToParse();
        await(() -> ParseUser.getCurrentUser() != null);
        // The refresh button's flag is set before the dialog is built, so the dialog includes the
        // btn_refresh view clicked below.
        AppPreferences.getInstance().setDisplayRefreshButton(true);
        Activity activity = Robolectric.setupActivity(Activity.class);
        UiHelper.showPromptDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refresh).performClick();

        // The assertions follow the click with no await, so the click path has to bring the days
        // back before it returns.
        assertEquals(5, AppPreferences.getInstance().getJourneyCurrentDay());
        assertEquals(6, AppPreferences.getInstance().getJourneyUnlockDay());
    }

    @Test
    public void aNewDayUploadsThePreviousDaysCounters() throws Exception {
        // Android installs the manifest's WorkManager provider before the app runs; Robolectric leaves it to the test
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        CloudSync.getInstance().logInAnonymously();
        await(() -> saved(ParseUser.getCurrentUser()));
        String id = ParseUser.getCurrentUser().getObjectId();
        AppPreferences prefs = AppPreferences.getInstance();
        // Marks the last save as three days ago, so the counters see a new day and upload the
        // stored values.
        prefs.setLastDaySaved(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 3);
        prefs.setWordsTodayTypingSkills(120);
        prefs.setWordsPerMinuteTypingSkills(42);
        prefs.setSwipedTodayTypingSkills(7);

        // Only the constructor's side effect is wanted; the object itself is dropped.
        new DailyCounters();

        // An array holder again, so the query result found inside the lambda can be read after the
        // wait.
        List<ParseObject>[] stats = new List[1];
        await(() -> {
            try {
                // Upload rows are linked to the user through the userId field, which holds the
                // user's object id.
                stats[0] = ParseQuery.getQuery("ProfileData").whereEqualTo("userId", id).find();
                return !stats[0].isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(120, stats[0].get(0).getInt("wordsToday"));
        assertEquals(42, stats[0].get(0).getInt("wordsPerMinute"));
        assertEquals(7, stats[0].get(0).getInt("swipedToday"));
        // After the upload, today's word count starts again from 0.
        assertEquals(0, prefs.getWordsTodayTypingSkills());
    }
}
