package com.zenrelio.keyboard.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the Play Store's com.android.vending.INSTALL_REFERRER broadcast
 * and records the referrer as an install_referrer event.
 */
public class ReferralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            AnalyticsTracker.getInstance().logEvent("install", "referrer", referrer);
        }
    }

}
