/*
 * Keeps the user's account state in step between the Parse backend and local AppPreferences,
 * through a process-wide instance that init creates once and getInstance returns. Signing up
 * registers a ParseUser, and if sign-up fails it logs in with the same derived credentials and
 * then calls refreshUser. refreshUser fetches the current user and starts a background
 * UserSyncTask, which copies purchased items and translate limits into preferences. When that task
 * finishes it recomputes RewardStore totals and notifies each registered SyncListener. Other
 * methods write journey progress and daily stats to the server, or restore journey values from the
 * cached current user.
 */
package com.zenrelio.keyboard.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.evernote.android.job.JobManager;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.signin.CheckParseSignInJob;
import com.zenrelio.keyboard.utils.FileHashUtils;
import com.zenrelio.keyboard.worker.DailyStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class CloudSync {

    /**
     * Holds the application context rather than the caller's context, so the long-lived instance
     * does not keep an Activity alive.
     */
    private Context appContext;
    /**
     * Holds the task started last by startSync, which cancelSync checks so that a new sync stops
     * the previous one.
     */
    private UserSyncTask syncTask;
    /**
     * The {@link CloudSync} keeps references to listeners that want to be notified of sync events.
     */
    private final io.a.a.a.a.c<SyncListener>listeners = new io.a.a.a.a.a_2<>();

    private CloudSync(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        // init may run only once; a second call throws instead of replacing the instance that
        // listeners were added to.
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new CloudSync(context);
    }

    public static CloudSync getInstance() {
        // Calling this before init throws rather than returning null.
        if (instance == null) {
            throw new IllegalStateException();
        }

        return instance;
    }

    /**
     * Adds a new listener interested in upcoming sync events.
     * @param l The new listener to add.
     */
    public void addListener(SyncListener l) {
        listeners.a(l);
    }

    /**
     * Set only by init and never cleared.
     */
    private static CloudSync instance;

    public void signUp(final ParseUser parseUser, final String username, final String email) {

        // The password is the MD5 hex of a resource string followed by the email, so the same
        // email always gives the same password and the failure branch below can log in with it; a
        // null email is concatenated as the text "null".
        String password = FileHashUtils.md5Hex("" + appContext.getResources().getString(R.string.password_key) + email);

        parseUser.setUsername(username);
        parseUser.setPassword(password);
        // With no email, a placeholder address is built from the username.
        parseUser.setEmail(email == null ? username + "@keyboard-users.example" : email);

        parseUser.put("type", com.zenrelio.keyboard.app.main.account.AccountType.get());

        try {
            parseUser.signUpInBackground(new SignUpCallback() {
                public void done(com.parse.ParseException exc) {
                    // On success the account gets an ACL limited to the user itself, saved in a
                    // second request.
                    if (exc == null) {
                        parseUser.setACL(new ParseACL(parseUser));
                        parseUser.saveInBackground();
                    } else {
                        // Any sign-up error is followed by a login attempt with the same username
                        // and derived password.
                        ParseUser.logInInBackground(username, password, new LogInCallback() {
                            @Override
                            public void done(ParseUser parseUser, com.parse.ParseException e) {
                                if (parseUser != null) {

                                    parseUser.setACL(new ParseACL(parseUser));
                                    parseUser.saveInBackground();

                                    // After a successful login, server data is fetched and a sync
                                    // is started; the sign-up success branch above does not do
                                    // this.
                                    refreshUser();

                                    // Pending jobs tagged for the sign-in check are cancelled
                                    // because a login has succeeded.
                                    if (JobManager.instance() != null) {
                                        JobManager.instance().cancelAllForTag("check-parse-sign-in-job");
                                    }
                                }
                            }
                        });
                    }
                }
            });

        } catch (Exception e) {
            // Only an exception thrown while starting the sign-up reaches here; it sets a flag in
            // the common preferences and schedules CheckParseSignInJob.
            SharedPreferences pref = com.android.inputmethod.dictionarypack.CommonPreferences.getCommonPreferences(appContext);
            SharedPreferences.Editor editor = pref.edit();

            editor.putBoolean("exception_parse_signup", true);
            editor.apply();

            CheckParseSignInJob.schedule();
        }
    }

    public void logInAnonymously() {
        // The result of the anonymous login is ignored.
        ParseAnonymousUtils.logIn(new LogInCallback() {
            @Override
            public void done(ParseUser user, com.parse.ParseException e) {
            }
        });
    }

    public void linkOrSignUp() {
        // The Google email serves as the username and is also passed to signUp as the email
        // argument.
        String username = AppPreferences.getInstance().getGoogleEmail();
        String pwd = username;

        ParseUser user;
        // When the current user is anonymous, that same user object is signed up instead of a new
        // one being created.
        if (ParseUser.getCurrentUser() != null && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            signUp(ParseUser.getCurrentUser(), username, pwd);
        } else {
            user = new ParseUser();
            signUp(user, username, pwd);
        }
    }

    public void logOut() {
        ParseUser.logOut();
    }

    public void uploadDailyStats(DailyStats stats) {
        ParseUser parseUser = ParseUser.getCurrentUser();
        if (parseUser != null) {
            try {
                // Each call creates a new ProfileData row tied to the user's objectId.
                ParseObject dailyData = new ParseObject("ProfileData");
                dailyData.put("userId", parseUser.getObjectId());

                dailyData.put("swipedToday", stats.swipedToday);
                dailyData.put("wordsPerMinute", stats.wordsPerMinute);
                dailyData.put("wordsToday", stats.wordsToday);
                dailyData.saveInBackground();
            } catch (Exception e) {
                // Failures are only logged, so stats from a failed upload are not kept.
                Log.d("## EXCEPTION", String.valueOf(e));
            }

        }
    }

    public void saveCompletedDay(int day) {
        ParseUser parseUser = ParseUser.getCurrentUser();
        if (parseUser != null) {
            try {
                // fetchIfNeeded blocks until the user's data is loaded, and saveEventually queues
                // the save until the network is available.
                parseUser.fetchIfNeeded();
                parseUser.put("journey_completed_day", day);
                parseUser.saveEventually();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    public void saveUnlockedDay(int day) {
        ParseUser parseUser = ParseUser.getCurrentUser();
        if (parseUser != null) {
            try {
                // The same blocking fetch and queued save as saveCompletedDay, on the unlocked-day
                // field.
                parseUser.fetchIfNeeded();
                parseUser.put("journey_unlocked_day", day);
                parseUser.saveEventually();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    public void restoreCompletedDay() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        Integer journeyCompletedDay = 0;
        if (parseUser != null) {
            // getInt returns 0 for a missing field, so a user without saved progress is restored
            // to day 0.
            journeyCompletedDay = parseUser.getInt("journey_completed_day");
            if (journeyCompletedDay == null) {
                journeyCompletedDay = 0;
                AppPreferences.getInstance().setJourneyCurrentDay(0);
            } else {
                AppPreferences.getInstance().setJourneyCurrentDay(journeyCompletedDay);
            }
        }
    }

    public void restoreUnlockedDay() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        Integer journeyUnlockedDay = 1;
        if (parseUser != null) {
            journeyUnlockedDay = parseUser.getInt("journey_unlocked_day");

            // Today's day of the year is stored whatever the remote value is.
            int day_of_year = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

            AppPreferences.getInstance().setJourneyCompletedDayOfYear(day_of_year);

            // Values below 1, including a missing field read as 0, are clamped to 1.
            if (journeyUnlockedDay != null && journeyUnlockedDay >= 1) {
                AppPreferences.getInstance().setJourneyUnlockDay(journeyUnlockedDay);
            } else {
                AppPreferences.getInstance().setJourneyUnlockDay(1);
            }
        }
    }

    public void restoreRefreshButton() {
        ParseUser parseUser = ParseUser.getCurrentUser();
        if (parseUser != null) {
            // A missing field reads as false.
            boolean refresh = parseUser.getBoolean("journey_display_refresh_button");
            AppPreferences.getInstance().setDisplayRefreshButton(refresh);
        }
    }

    public void restoreThemes(ParseUser parseUser) {
        if (parseUser == null) return;

        // The field holds a list of purchase objects; each is fetched with a blocking call, which
        // is why this runs from doInBackground.
        ArrayList<ParseObject> purchased_theme_items = (ArrayList<ParseObject>) parseUser.get("purchased_themes");
        if (purchased_theme_items == null) return;

        for (ParseObject item : purchased_theme_items) {
            try {
                item.fetchIfNeeded();
                // IDs and costs are stored as strings, e.g. "12" becomes 12; a bad value or a
                // failed fetch skips only that item.
                int item_id = Integer.valueOf((String) item.get("theme_id"));
                int item_cost = Integer.valueOf((String) item.get("theme_cost"));
                RewardStore.RewardItem new_item = new RewardStore.RewardItem(item_id, item_cost);
                AppPreferences.getInstance().addPurchasedItem(new_item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restoreStickers(ParseUser parseUser) {
        if (parseUser == null) return;

        ArrayList<ParseObject> purchased_sticker_items = (ArrayList<ParseObject>) parseUser.get("purchased_stickers");
        if (purchased_sticker_items == null) return;

        for (ParseObject item : purchased_sticker_items) {
            try {
                item.fetchIfNeeded();
                // Stickers are added to the same purchased-item list as themes.
                int item_id = Integer.valueOf((String) item.get("sticker_id"));
                int item_cost = Integer.valueOf((String) item.get("sticker_cost"));
                RewardStore.RewardItem new_item = new RewardStore.RewardItem(item_id, item_cost);
                AppPreferences.getInstance().addPurchasedItem(new_item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restorePersonalize(ParseUser parseUser) {
        if (parseUser == null) return;

        ArrayList<ParseObject> purchased_personalize_items = (ArrayList<ParseObject>) parseUser.get("purchased_personalize");
        if (purchased_personalize_items == null) return;

        for (ParseObject item : purchased_personalize_items) {
            try {
                item.fetchIfNeeded();
                // Personalize items also go into the shared purchased-item list.
                int item_id = Integer.valueOf((String) item.get("personalize_id"));
                int item_cost = Integer.valueOf((String) item.get("personalize_cost"));
                RewardStore.RewardItem new_item = new RewardStore.RewardItem(item_id, item_cost);
                AppPreferences.getInstance().addPurchasedItem(new_item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreAchievements(ParseUser parseUser) {
        if (parseUser == null) return;

        ArrayList<ParseObject> achievement_items = (ArrayList<ParseObject>) parseUser.get("claimed_achievements");
        if (achievement_items == null) return;

        for (ParseObject item : achievement_items) {
            try {
                item.fetchIfNeeded();
                String item_id = (String) item.get("achievement_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void restoreTranslateOptions(ParseUser parseUser) {
        if (parseUser == null) return;

        // A single linked object holds all three translate limits.
        ParseObject translate_option = (ParseObject) parseUser.get("translate_option");
        if (translate_option == null) return;

        try {

            translate_option.fetchIfNeeded();

            Object temp = translate_option.get("translate_30_days");
            long thirty_days = 0;
            // Missing limits default to 0; each stored value is cast to long.
            if (temp != null) thirty_days = (long) temp;

            temp = translate_option.get("translate_90_days");
            long ninety_days = 0;
            if (temp != null) ninety_days = (long)temp;

            temp = translate_option.get("translate_lifetime");
            long lifetime = 0;
            if (temp != null) lifetime = (long)temp;

            AppPreferences.getInstance().setTranslateLimit(thirty_days, ninety_days, lifetime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Refresh current user with the latest data available on Parse.
    public void refreshUser() {
        try {
            ParseUser parseUser = ParseUser.getCurrentUser();

            if (parseUser != null) {
                // The user is reloaded from the server, and a sync starts only when the fetch
                // succeeds and returns a ParseUser.
                parseUser.fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, com.parse.ParseException e) {
                        if (e == null && object != null && object instanceof ParseUser) {
                            startSync((ParseUser) object);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public void cancelSync() {
        if (syncTask != null) {
            // Only pending or running tasks are cancelled; a finished task is left as it is.
            if ((syncTask.getStatus() == AsyncTask.Status.RUNNING) ||
                    (syncTask.getStatus() == AsyncTask.Status.PENDING)) {
                // For a cancelled AsyncTask, onPostExecute is not called, so finishSync does not
                // run for it.
                syncTask.cancel(true);
            }
        }
    }

    private void startSync(ParseUser parseUser) {

        // The previous task is cancelled before its reference is replaced, so its results cannot
        // overwrite those of the new task.
        cancelSync();

        syncTask = new UserSyncTask(parseUser);
        // doInBackground runs on a worker thread and onPostExecute on the main thread.
        syncTask.execute();
    }

    /**
     * Interface to notify parties interested in the completion of a sync request.
     */
    public interface SyncListener {
        /**
         * The user has been synced successfully.
         */
        void onSynced();

    }

    private class UserSyncTask extends AsyncTask<Void, Void, Boolean> {
        private final ParseUser user;

        public UserSyncTask(ParseUser user) {
		    this.user = user;
        }

        @Override
        protected Boolean doInBackground(Void... x) {
            // A task cancelled before it starts returns at once without restoring anything.
            if (isCancelled()) return false;

            restoreThemes(user);
            restoreStickers(user);
            restorePersonalize(user);

            restoreAchievements(user);

            restoreTranslateOptions(user);

            // Returns true once reached, because each restore method catches its own errors.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishSync(result);
        }

        protected void finishSync(Boolean result) {
            // Results from a failed or cancelled sync are dropped.
            if (!result || isCancelled()) {
                return;
            }

            GoogleApiHelper.getInstance().sendAchievementSyncedNotification();
            // RewardStore reloads the purchased items that the restore methods just wrote and
            // recomputes coin totals before listeners are told.
            RewardStore.getInstance().refresh();

            // Listeners are called on the main thread, in the order they are iterated.
            for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                SyncListener l = (SyncListener) iterator.next();
                l.onSynced();
            }
        }

    }

}
