/*
 * Keeps one process-wide instance that exposes Firebase Remote Config values as an immutable
 * RemoteConfig snapshot. Construction sets XML defaults and applies the currently active values at
 * once. It then starts a fetch and schedules a repeating alarm whose receiver fetches again. Each
 * completed fetch activates values and re-applies them, which replaces the snapshot and updates an
 * analytics user property. init must run once before getInstance or the alarm receiver is used.
 */
package com.zenrelio.keyboard;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;

    private final Context appContext;
    private final FirebaseRemoteConfig remoteConfig;
    private RemoteConfig config;

    /**
     * Throws IllegalStateException if called a second time in the same process.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new IllegalStateException();
        }
        instance = new RemoteConfigManager(context);
    }

    /**
     * Throws IllegalStateException until init has run, and this includes calls made from
     * AlarmBroadcastReceiver.
     */
    public static RemoteConfigManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException();
    }

    private RemoteConfigManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are set before the first loadConfig, so keys with no active value resolve to
        // the XML defaults.
        this.remoteConfig.setDefaults(R.xml.firebase_remote_config_defaults);

        // Gives getConfig a snapshot right away, before any network fetch completes.
        this.applyConfig(this.loadConfig());

        this.fetchRemoteConfig();
        this.scheduleRefresh();
    }

    public RemoteConfig getConfig() {
        return config;
    }

    /**
     * Replaces the whole snapshot reference at once, so readers of getConfig see either the old
     * values or the new ones, never a mix. It also records which rating dialog variant is in use
     * as a Firebase Analytics user property.
     */
    private void applyConfig(RemoteConfig config) {
        this.config = config;

        // update analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        firebaseAnalytics.setUserProperty("ratingDialogExperiment", this.config.useReviewsRatingDialog? "reviews": "achievement");
    }

    private RemoteConfig loadConfig() {
        return new RemoteConfig(
                this.remoteConfig.getBoolean("b_update_app_dialog_enabled"),
                this.remoteConfig.getString("s_latest_app_version"),
                this.remoteConfig.getLong("l_update_app_dialog_interval_minutes"),
                this.remoteConfig.getBoolean("b_use_reviews_rating_dialog"),
                this.remoteConfig.getBoolean("b_show_loading_dialog"),
                this.remoteConfig.getLong("l_loading_dialog_timeout_millis")
                );
    }

    private void fetchRemoteConfig() {
        long configFetchIntervalSeconds = 43200L; // 12 hours in seconds
        this.remoteConfig
                .fetch(configFetchIntervalSeconds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Activation and re-applying run whether the fetch succeeded or not; a
                        // failed fetch just re-reads the values already active.
                        remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> activateTask) {
                                applyConfig(loadConfig());
                            }
                        });
                    }
                });
    }

    private void scheduleRefresh() {
        // request periodic refresh
        Intent alarmIntent = new Intent(appContext, AlarmBroadcastReceiver.class);
        // Request code 0 and flags 0 give a matching PendingIntent on each construction, so
        // scheduling again replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, alarmIntent, 0);

        long intervalMillis = this.getRefreshIntervalMillis();

        long calMillis = System.currentTimeMillis();
        calMillis += intervalMillis;

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // The first broadcast comes about one interval from now and then repeats inexactly, waking
        // the device if it is asleep.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calMillis, intervalMillis, pendingIntent);
    }

    /**
     * Returns the longest option that fits within 12 hours. 1440 minutes is 86,400,000 ms, which
     * exceeds 43,200,000, so the loop stops at 720 minutes and returns 43,200,000 ms.
     */
    private long getRefreshIntervalMillis() {
        final long minute = 60 * 1000;

        long[] options = new long[] {
                60 * 24, 60 * 12, 60, 30, 15 // in minutes
        };

        long minOption = -1;
        final long maxIntervalMillis = 12 * 60 * 60 * 1000;
        for (long option : options) {
            if (option * minute <= maxIntervalMillis) {
                minOption = option;
                break;
            }
        }
        // Falls back to the shortest option, 15 minutes, when no option fits under the cap.
        if (minOption < 0) {
            minOption = options[options.length - 1];
        }
        return minOption * minute;
    }

    public static class AlarmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getInstance().fetchRemoteConfig();
        }
    }

    /**
     * Its constructor is private, so snapshots are built only by loadConfig from the active Remote
     * Config values.
     */
    public static class RemoteConfig {
        public final boolean updateDialogEnabled;
        public final String latestAppVersion;
        public final long updateDialogIntervalMinutes;
        public final boolean useReviewsRatingDialog;
        public final boolean showLoadingDialog;
        public final long loadingDialogTimeoutMillis;

        private RemoteConfig(boolean updateDialogEnabled, String latestAppVersion,
                             long updateDialogIntervalMinutes, boolean useReviewsRatingDialog,
                             boolean showLoadingDialog, long loadingDialogTimeoutMillis) {
            this.updateDialogEnabled = updateDialogEnabled;
            this.latestAppVersion = latestAppVersion;
            this.updateDialogIntervalMinutes = updateDialogIntervalMinutes;
            this.useReviewsRatingDialog = useReviewsRatingDialog;
            this.showLoadingDialog = showLoadingDialog;
            this.loadingDialogTimeoutMillis = loadingDialogTimeoutMillis;
        }
    }
}
