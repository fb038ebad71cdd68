package com.zenrelio.keyboard.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelio.keyboard.AppPreferences;

/**
 * Handles boot completed intent and resets the time difference to 0 when the device has booted again.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences.getInstance().setTimeDifference(0L);
    }
}
