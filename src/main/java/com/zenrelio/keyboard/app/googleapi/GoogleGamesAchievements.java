/*
 * Wraps the Google Play Games achievements API and mirrors its state into the app's local
 * AchievementRepository. Each public unlock or increment method looks up an achievement id in
 * string resources and passes it to unlockAchievement or incrementAchievement. Those send the call
 * to Play Games and then apply the same change locally through update. loadAchievements fills the
 * repository on a background thread with every achievement and its coin reward. claimAchievement
 * later turns an unlocked achievement into coins. Local progress changes only for ids the
 * repository already holds, so achievements must be loaded or stored before unlock and increment
 * calls have a local effect.
 */
package com.zenrelio.keyboard.app.googleapi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.managers.AchievementsStateManager;
import com.zenrelio.keyboard.managers.CoinsManager;
import com.zenrelio.keyboard.app.googleapi.models.AchievementModel;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.AchievementRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GoogleGamesAchievements {
    /**
     * Source of every resource lookup, intent and system service in this class, so it must stay
     * valid while the object is in use.
     */
    private Context mContext;
    /**
     * Maps achievement id to coin reward. It is static, so all instances share one table, filled
     * lazily by the first getNumberOfCoins call using that instance's Context.
     */
    private static Map<String,Integer> sCoinsPerAchievement;


    /**
     * Nothing is resolved here; every id and string is read from resources at the moment a method
     * needs it.
     */
    public GoogleGamesAchievements(final Context context) {
        mContext = context;
    }
    
    /**
     * Loads every achievement from Play Games and replaces the repository's list with models that
     * carry coin rewards. The network wait runs in doInBackground, and the change flag is set
     * later on the main thread in onPostExecute.
     */
    public void loadAchievements(final GoogleApiClient googleApiClient) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // blocking call to get achievements without forcing a reload from the server
                boolean success = true;
                // Passing false lets the library answer from its cached data instead of forcing a
                // server reload. await blocks this background thread for at most 60 seconds, and a
                // timeout comes back as a non-OK status rather than an exception.
                Achievements.LoadAchievementsResult achievementsResult = Games.Achievements.load(
                        googleApiClient, false).await(60L,TimeUnit.SECONDS);
                // Any status other than OK, including a timeout, takes this branch and leaves the
                // repository exactly as it was.
                if (achievementsResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                    // There was an error getting achievements: release the result buffer here.
                    achievementsResult.release();
                    success = false;
                } else {

                    // For each achievement, build its model with the coins it gives
                    ArrayList<AchievementModel> achievements = new ArrayList<>();
                    // Entries are read from this buffer only inside the loop, and the buffer is
                    // released after the loop ends. Any new use of an Achievement object has to
                    // stay before that release.
                    AchievementBuffer achBuffer = achievementsResult.getAchievements();
                    for (int i = 0; i < achBuffer.getCount(); i++) {
                        // get the achievement
                        Achievement achievement = achBuffer.get(i);

                        // One model per buffer entry, so the list keeps the server's order and
                        // count; an empty buffer stores an empty list.
                        AchievementModel model = new AchievementModel(achievement);
                        // Ids missing from the coin table get 0 here, so an achievement without a
                        // reward still appears in the list.
                        model.setCoins(getNumberOfCoins(model));
                        achievements.add(model);
                    }
                    // Both the buffer and the result hold library data and are released
                    // separately. The buffer goes first because it was taken from the result.
                    achBuffer.release();

                    // Release the result
                    achievementsResult.release();

                    // store the loaded achievements (even if empty)
                    AchievementRepository.getInstance().setAchievements(achievements);
                }

                // False only when the status check failed; a successful load with no achievements
                // still returns true.
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Runs on the main thread. The flag is raised only after the repository was
                // replaced, so listeners never see the flag without new data.
                if(success){
                    AchievementsStateManager.getInstance().setAchievementsChanged(true);
                }
            }
        }.execute();

    }
    
    /**
     * Each unlock method follows this shape: the resource string is the Play Games id, and
     * unlockAchievement both sends it and updates the local model.
     */
    public void unlockPioneer(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_pioneer);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockStudent(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_student);
        unlockAchievement(googleApiClient, achievementId);
    }

    /**
     * Each increment method with no progress argument advances its achievement by exactly one step
     * on the server.
     */
    public void incrementPioneerII(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_pioneer_II);
        incrementAchievement(googleApiClient, achievementId,1);
    }

    public void incrementPioneerIII(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_pioneer_III);
        incrementAchievement(googleApiClient, achievementId,1);
    }

    public void incrementPioneerIV(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_pioneer_IV);
        incrementAchievement(googleApiClient, achievementId,1);
    }

    public void incrementFan(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_fan);
        incrementAchievement(googleApiClient, achievementId,1);
    }


    public void incrementFanatic(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_fanatic);
        incrementAchievement(googleApiClient,achievementId,1);
    }

    public void incrementSupporter(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_supporter);
        incrementAchievement(googleApiClient,achievementId,1);
    }

    public void incrementFanII(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_fan_II);
        incrementAchievement(googleApiClient,achievementId,1);
    }

    public void incrementFanaticII(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_fanatic_II);
        incrementAchievement(googleApiClient,achievementId,1);
    }

    public void incrementSupporterII(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_supporter_II);
        incrementAchievement(googleApiClient,achievementId,1);
    }


    public void unlockLinguist(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_linguist);
        unlockAchievement(googleApiClient, achievementId);
    }

    /**
     * The caller decides the step count, and it is sent to Play Games unchanged.
     */
    public void incrementLinguistII(GoogleApiClient googleApiClient, int incrementalProgress){
        String achievementId = mContext.getResources().getString(R.string.achievement_linguist_II);
        incrementAchievement(googleApiClient,achievementId,incrementalProgress);
    }

    public void incrementTranslator(GoogleApiClient googleApiClient, int incrementalProgress){
        String achievementId = mContext.getResources().getString(R.string.achievement_translator);
        incrementAchievement(googleApiClient,achievementId,incrementalProgress);
    }

    public void incrementTranslatorII(GoogleApiClient googleApiClient, int incrementalProgress){
        String achievementId = mContext.getResources().getString(R.string.achievement_translator_II);
        incrementAchievement(googleApiClient,achievementId,incrementalProgress);
    }

    public void unlockThankful(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_thankful);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockAnnouncer(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_announcer);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockCreator(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_creator);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void incrementChameleon(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_chameleon);
        incrementAchievement(googleApiClient, achievementId,1);
    }

    public void unlockSticky(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_sticky_note);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void incrementStickumUp( GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_stickum_up);
        incrementAchievement(googleApiClient,achievementId,1);
    }

    public void incrementSurfer(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_surfer);
        incrementAchievement(googleApiClient, achievementId,1);
    }

    public void incrementSurferII(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_surfer_II);
        incrementAchievement(googleApiClient,achievementId,1);
    }

    public void incrementSurferIII(GoogleApiClient googleApiClient){
        String achievementId = mContext.getResources().getString(R.string.achievement_surfer_III);
        incrementAchievement(googleApiClient,achievementId,1);
    }

    /**
     * The Play Games result is not waited on, so the local update runs right away whether or not
     * the server accepted the unlock.
     */
    private void unlockAchievement(GoogleApiClient googleApiClient, String achievementId) {
        Games.Achievements.unlock(googleApiClient, achievementId);
        update(achievementId, true);
    }

    /**
     * As with unlocks, the server call is not awaited; update is then told this was an increment
     * rather than an unlock.
     */
    private void incrementAchievement(final GoogleApiClient googleApiClient, String achievementId, int incrementalProgress){
        Games.Achievements.increment(googleApiClient, achievementId, incrementalProgress);
        update(achievementId, false);
    }
    
    /**
     * Answers from the local repository only and does no network call. An id the repository does
     * not know reads as locked.
     */
    public boolean isAchievementUnlocked(GoogleApiClient googleApiClient, String achievementId){
        AchievementModel model = AchievementRepository.getInstance().getAchievement(achievementId);
        if(model != null){
            return model.isUnlocked();
        }
        return false;
    }

    /**
     * The guard makes a claim happen at most once: the model must exist, be unlocked and not yet
     * be claimed. A second call finds isClaimed true and does nothing.
     */
    public void claimAchievement(String achievementId, boolean givesCoins) {
        AchievementModel model = AchievementRepository.getInstance().getAchievement(achievementId);

        if(model != null && model.isUnlocked() && !model.isClaimed()){
            // The model is marked claimed before coins are added, and the timestamp is set to the
            // claim moment before the model is saved.
            model.setClaimed(true);
            if(givesCoins)
                CoinsManager.getInstance().addAchievementCoins(model.getId());
            model.setTimeStamp(System.currentTimeMillis());
            AchievementRepository.getInstance().saveAchievement(model);
            // The change flag and the claimed notification are sent only when coins were given. A
            // coinless claim is saved without telling listeners.
            if(givesCoins) {
                AchievementsStateManager.getInstance().setAchievementsChanged(givesCoins);
                GoogleApiHelper.getInstance().sendAchievementClaimedNotification(model);
            }
        }
    }

    /**
     * Applies an unlock or one increment to the locally stored model and posts notifications when
     * the achievement becomes complete. Ids the repository does not hold are ignored entirely, and
     * nothing is saved for them.
     */
    private void update(String achievementId, boolean isUnlock){
        AchievementModel model = AchievementRepository.getInstance().getAchievement(achievementId);
        if(model != null){
            if(isUnlock){
                // Notifications depend on setUnlocked returning true, so an unlock call for which
                // it returns false is saved without any notice.
                if(model.setUnlocked()){
                    GoogleApiHelper.getInstance().sendAchievementUnlockedNotification(model);
                    createUnlockedNotification(model);
                }
            }else {
                int progress = model.increment();
                // progress is a percentage; 100 means the achievement is now unlocked
                if(progress >= 100){
                    GoogleApiHelper.getInstance().sendAchievementUnlockedNotification(model);
                    createUnlockedNotification(model);
                }
            }
            // Saved in every branch, so progress below 100 and unlocks without notifications are
            // still stored.
            AchievementRepository.getInstance().saveAchievement(model);
        }
    }

    /**
     * Posts a system notification naming the unlocked achievement. Tapping it opens MainActivity
     * with the extra_achievement flag set to true, and setAutoCancel removes it after the tap.
     */
    public void createUnlockedNotification(String achievementName){
        Intent notifyIntent = new Intent(mContext, MainActivity.class);
        notifyIntent.putExtra("extra_achievement", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means every achievement notification shares one
        // PendingIntent, whose extras are replaced by the latest call.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        String notificationTitle = mContext.getResources().getString(R.string.app_name);
        // The achievement name fills the placeholder in the achievement_unlock_notification format
        // string.
        String notificationContent = mContext.getResources().getString(R.string.achievement_unlock_notification,
                achievementName);

        // The channel id here must match the one created below, or newer Android versions will not
        // show the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "AchievementsChannel")
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setAutoCancel(true)
                .setContentIntent(notifyPendingIntent)
                .setPriority(1)
                .setDefaults(2);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
        // API 26+ drops a notification without a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed by the platform and keeps the
            // existing channel, so running this on every notification is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("AchievementsChannel",
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // 102 is the id shared by all achievement notifications
        notificationManager.notify(102, notificationBuilder.build());
    }

    /**
     * Lets update post a notification straight from a model, using only its display name.
     */
    private void createUnlockedNotification(AchievementModel model){
        createUnlockedNotification(model.getName());
    }

    /**
     * Builds a notification that reports how far an achievement is from completion, with text from
     * getAlmostUnlockedAchievText. It uses id 102 like unlock notifications, so it replaces
     * whichever achievement notice is showing. It can also be removed by
     * DismissFinishDownloadReceiver.
     */
    private void createAlmostUnlockedNotification(AchievementModel model, int progress){
        Intent dismissDownloadIntent = new Intent(mContext, DismissFinishDownloadReceiver.class);

        Intent notifyIntent = new Intent(mContext, MainActivity.class);
        notifyIntent.putExtra("extra_achievement", true);
        // A second extra, alongside extra_achievement, tells MainActivity the screen was opened
        // from a notification.
        notifyIntent.putExtra("achievements_leaderboards_screen_root", "notification");
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        String notificationTitle = mContext.getResources().getString(R.string.app_name);
        String notificationContent = getAlmostUnlockedAchievText(model, progress);

        // This builder takes no channel id, unlike the one in createUnlockedNotification, and no
        // channel is created in this method.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setContentTitle(notificationTitle)
                .setContentText(notificationContent)
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setPriority(1)
                .setDefaults(2);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );
        notificationManager.notify(102, notificationBuilder.build());
    }

    /**
     * Builds the almost-unlocked text from the remaining percentage and the achievement name. For
     * example, progress 75 gives nextStep 25, so the surfer format is filled with "25" and the
     * name.
     */
    public String getAlmostUnlockedAchievText(AchievementModel model, int progress){
        int nextStep = (100 - progress);
        if(model.getId().equals(mContext.getResources().getString(R.string.achievement_surfer))){
            return mContext.getResources().getString(R.string.achievement_progress_notification_surfer,
                    String.valueOf(nextStep),
                    model.getName());
        }else if(model.getId().equals(mContext.getResources().getString(R.string.achievement_chameleon))){
            return mContext.getResources().getString(R.string.achievement_progress_notification_chameleon,
                    String.valueOf(nextStep),
                    model.getName());
        }else if(model.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_II))
                || model.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_III))
                || model.getId().equals(mContext.getResources().getString(R.string.achievement_pioneer_IV))){
            return mContext.getResources().getString(R.string.achievement_progress_notification_pioneerII,
                    String.valueOf(nextStep),
                    model.getName());
        }else if(model.getId().equals(mContext.getResources().getString(R.string.achievement_linguist_II))){
            return mContext.getResources().getString(R.string.achievement_progress_notification_linguistII,
                    String.valueOf(nextStep),
                    model.getName());
        }
        // Any id without a branch, and any achievement not listed above, gets an empty string
        // rather than null.
        return "";
    }

    /**
     * Returns the coin reward for a model's id by looking it up in the shared static table. Each
     * resource id string is paired with an integer resource of the same name.
     */
    public int getNumberOfCoins(AchievementModel model){
        // The table is filled only once. Later calls, from any instance, skip this block and only
        // do the lookup.
        if(sCoinsPerAchievement == null){
            sCoinsPerAchievement = new HashMap<>();
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_student),
                    mContext.getResources().getInteger(R.integer.achievement_student));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_creator),
                    mContext.getResources().getInteger(R.integer.achievement_creator));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_surfer),
                    mContext.getResources().getInteger(R.integer.achievement_surfer));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_surfer_II),
                    mContext.getResources().getInteger(R.integer.achievement_surfer_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_surfer_III),
                    mContext.getResources().getInteger(R.integer.achievement_surfer_III));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_chameleon),
                    mContext.getResources().getInteger(R.integer.achievement_chameleon));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_sticky_note),
                    mContext.getResources().getInteger(R.integer.achievement_sticky_note));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_stickum_up),
                    mContext.getResources().getInteger(R.integer.achievement_stickum_up));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_linguist),
                    mContext.getResources().getInteger(R.integer.achievement_linguist));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer_II),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer_III),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer_III));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_pioneer_IV),
                    mContext.getResources().getInteger(R.integer.achievement_pioneer_IV));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fan),
                    mContext.getResources().getInteger(R.integer.achievement_fan));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fanatic),
                    mContext.getResources().getInteger(R.integer.achievement_fanatic));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_supporter),
                    mContext.getResources().getInteger(R.integer.achievement_supporter));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fan_II),
                    mContext.getResources().getInteger(R.integer.achievement_fan_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_supporter_II),
                    mContext.getResources().getInteger(R.integer.achievement_supporter_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_thankful),
                    mContext.getResources().getInteger(R.integer.achievement_thankful));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_linguist_II),
                    mContext.getResources().getInteger(R.integer.achievement_linguist_II));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_translator),
                    mContext.getResources().getInteger(R.integer.achievement_translator));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_translator_II),
                    mContext.getResources().getInteger(R.integer.achievement_translator_II));

            // These ids are only ever unlocked by this class, but they are given rewards here so
            // loaded models carry coins.
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_runner),
                    mContext.getResources().getInteger(R.integer.achievement_runner));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_jogger),
                    mContext.getResources().getInteger(R.integer.achievement_jogger));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_walker),
                    mContext.getResources().getInteger(R.integer.achievement_walker));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_long_runner),
                    mContext.getResources().getInteger(R.integer.achievement_long_runner));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_marathonist),
                    mContext.getResources().getInteger(R.integer.achievement_marathonist));

            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_announcer),
                    mContext.getResources().getInteger(R.integer.achievement_announcer));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_fanatic_II),
                    mContext.getResources().getInteger(R.integer.achievement_fanatic_II));

            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_deep_pockets),
                    mContext.getResources().getInteger(R.integer.achievement_deep_pockets));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_large_hand),
                    mContext.getResources().getInteger(R.integer.achievement_large_hand));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_spender),
                    mContext.getResources().getInteger(R.integer.achievement_spender));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_kaching),
                    mContext.getResources().getInteger(R.integer.achievement_kaching));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_banker),
                    mContext.getResources().getInteger(R.integer.achievement_banker));
            sCoinsPerAchievement.put(mContext.getResources().getString(R.string.achievement_economist),
                    mContext.getResources().getInteger(R.integer.achievement_economist));
        }

        // Ids without an entry return 0 rather than null, so callers can always use the result as
        // an int.
        Integer coins = sCoinsPerAchievement.get(model.getId());
        return coins != null ? coins : 0;
    }

    /**
     * The running-themed achievements are unlock-only, so each of these calls marks its
     * achievement complete in one step.
     */
    public void unlockRunner(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_runner);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockJogger(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_jogger);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockWalker(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_walker);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockLongRunner(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_long_runner);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockMarathonist(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_marathonist);
        unlockAchievement(googleApiClient, achievementId);
    }

    /**
     * The coin-themed achievements follow the same unlock-only pattern, and each has a reward
     * entry in getNumberOfCoins.
     */
    public void unlockEconomist(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_economist);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockBanker(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_banker);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockKaching(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_kaching);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockSpender(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_spender);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockLargeHand(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_large_hand);
        unlockAchievement(googleApiClient, achievementId);
    }

    public void unlockDeepPockets(GoogleApiClient googleApiClient) {
        String achievementId = mContext.getResources().getString(R.string.achievement_deep_pockets);
        unlockAchievement(googleApiClient, achievementId);
    }

    /**
     * Broadcast receiver that removes the notification shown under the shared id 102. Because
     * every achievement notification uses that id, it clears whichever one is currently shown.
     */
    public static class DismissFinishDownloadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE
                    );
            // Cancelling an id that has no active notification does nothing, so this is harmless
            // when nothing is shown.
            notificationManager.cancel(102);
        }
    }
}
