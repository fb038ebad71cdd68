/*
 * On a connectivity broadcast, once Wi-Fi or mobile data is up, performs any pending games
 * sign-out recorded in preferences, then disables this receiver.
 */
package com.zenrelio.keyboard.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.utils.SystemUtils;

/**
 * Receives connectivity change notification and disconnects from google API.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // While offline nothing changes, so the receiver stays enabled and retries on the next
        // broadcast.
        if (SystemUtils.isWifiOrMobileConnected(context)) {
            if (AppPreferences.getInstance().shouldSignOut()) {
                GoogleApiHelper.getInstance().signOutGamesApi();
                // Clearing the stored flag keeps the sign-out from being repeated later.
                AppPreferences.getInstance().setShouldSignOut(false);
            }
            // No need to listen anymore.
            SystemUtils.disableConnectivityReceiver(context);
        }
    }
}
