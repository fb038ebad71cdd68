// Stand-in for the Firebase Instance ID token service (com.google.firebase:firebase-iid, removed in version 20).
// Tokens come from Google's servers through the Play services app, which the build and its Robolectric host do not
// have. Like the real class it is an Android Service that the app extends: an intent with the action
// com.google.firebase.INSTANCE_ID_EVENT makes its "token" extra the current FirebaseInstanceId token and calls
// onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            FirebaseInstanceId.getInstance().setToken(intent.getStringExtra("token"));
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
