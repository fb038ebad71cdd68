/*
 * Stand-in for the Adjust attribution SDK (its server can't be had here): it keeps the configuration the app
 * starts it with and logs the session starts and ends that the app reports; nothing is sent anywhere.
 */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    private static final String TAG = "Adjust";

    private static AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "started in " + adjustConfig.environment);
    }

    public static void onResume() {
        Log.d(TAG, "session resumed" + (config == null ? " before onCreate" : ""));
    }

    public static void onPause() {
        Log.d(TAG, "session paused");
    }
}
