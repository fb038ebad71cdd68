// Stand-in for the legacy Google Cloud Messaging listener service (com.google.android.gms:play-services-gcm). GCM
// needs Google's servers and the Play services app, which the build and its Robolectric host do not have. Like the
// real class it is an Android Service that the app extends: an intent with the action
// com.google.android.c2dm.intent.RECEIVE is handed to onMessageReceived with the sender ("from" extra) and the
// remaining extras as the message data.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
