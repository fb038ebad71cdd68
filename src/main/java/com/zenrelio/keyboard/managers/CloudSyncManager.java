/*
 * Process-wide singleton that asks CloudSync to refresh the user when the device has a network
 * connection and a Google account is signed in. init must be called exactly once before
 * getInstance, and building the instance makes the first sync attempt.
 */
package com.zenrelio.keyboard.managers;

import android.content.Context;

import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CloudSyncManager {
    private Context appContext;
    private long lastSyncTime = 0;
    private static CloudSyncManager instance;
    private final List<Object> pendingTasks = new ArrayList<>();
    public static final String TAG = "a";

    private CloudSyncManager(Context context) {
        // Keeps the application context rather than the caller's context, so the long-lived
        // singleton does not hold on to the caller.
        this.appContext = context.getApplicationContext();
        syncIfSignedIn();
    }

    public static void init(Context context) {
        if (instance != null) throw new IllegalStateException();
        instance = new CloudSyncManager(context);
    }

    public static CloudSyncManager getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    public void syncIfSignedIn() {
        if (SystemUtils.isWifiOrMobileConnected(appContext) && GoogleApiHelper.getInstance().isSignedIn()) {
            CloudSync.getInstance().refreshUser();
        }
    }
}
