/*
 * Stand-in for Google Play Core in-app updates: the update flow needs the Play Store app, which can't be had
 * here, so the store answers "no update available" unless AppUpdateManager.setUpdateAvailable was called (as
 * Play Core's own FakeAppUpdateManager does); the update flow then opens the app's Play Store page for result.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    /** Version code of the update the store offers; 0: none. */
    private static int availableVersionCode;

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** Makes the store offer an update to the given version code (a test's call, as FakeAppUpdateManager's). */
    public static void setUpdateAvailable(int versionCode) {
        availableVersionCode = versionCode;
    }

    /** Asks the store about an update of this app. */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.forResult(availableVersionCode > 0
                ? AppUpdateInfo.available(context.getPackageName(), availableVersionCode)
                : AppUpdateInfo.notAvailable(context.getPackageName()));
    }

    /** Starts the update flow if the info allows the type; returns whether a flow was started. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
            int requestCode) throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())), requestCode);
        return true;
    }
}
