// Stand-in for the legacy Google Cloud Messaging receiver (com.google.android.gms:play-services-gcm). GCM needs
// Google's servers and the Play services app, which the build and its Robolectric host do not have. Like the real
// receiver, it passes a received com.google.android.c2dm.intent.RECEIVE intent on, with its extras, to the app's
// own GcmListenerService (the service of this package that handles that action). The broadcast's category (the
// app's package, which the receiver's filter asks for) is not the service's: it is left off.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setComponent(null);
        serviceIntent.setPackage(context.getPackageName());
        serviceIntent.removeCategory(context.getPackageName());
        context.startService(serviceIntent);
    }
}
