package com.zenrelio.keyboard.pushes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrelio.keyboard.analytics.AnalyticsTracker;

/**
 * This receiver will log to facebook analytics that push was opened.
 * After that will open the deep link
 */
public class OpenPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getBundleExtra("facebook-push-payload");
        if (extras != null) {
            AnalyticsTracker.getInstance().logPushNotificationOpen(extras);
        }
        Intent i = new Intent(Intent.ACTION_VIEW, intent.getData());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
