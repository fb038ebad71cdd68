package com.zenrelio.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-side counters of the download journey: the day of year the journey
 * started and the number of store items downloaded.
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_JOURNEY_START_DAY = "journey-start-day";
    private static final String KEY_DOWNLOAD_COUNT = "download-count";

    private static AppSettings instance;

    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(RedrawApplication.getContext());
        }
        return instance;
    }

    public int getJourneyStartDay() {
        return preferences.getInt(KEY_JOURNEY_START_DAY, 0);
    }

    public void setJourneyStartDay(int dayOfYear) {
        preferences.edit().putInt(KEY_JOURNEY_START_DAY, dayOfYear).apply();
    }

    public int getDownloadCount() {
        return preferences.getInt(KEY_DOWNLOAD_COUNT, 0);
    }
}
