/*
 * Receives GCM broadcasts and passes each intent unchanged to GcmReceiver's own handling, adding
 * nothing.
 */
package com.zenrelio.keyboard.pushes;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GcmReceiver;

public class RedrawGcmReceiver extends GcmReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
