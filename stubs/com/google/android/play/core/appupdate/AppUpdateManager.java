/*
 * Stand-in for Google Play Core in-app updates: the update flow needs the Play Store app, which can't be had
 * here, so the store always answers "no update available" and no update flow is ever started.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** Asks the store about an update of this app: without the Play Store there is never one. */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.forResult(AppUpdateInfo.notAvailable(context.getPackageName()));
    }

    /** Starts the update flow if the info allows the type; returns whether a flow was started. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
            int requestCode) throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) {
            return false;
        }
        throw new IntentSender.SendIntentException("The Play Store app is not available");
    }
}
