/*
 * Receives Firebase Cloud Messaging events. Incoming data messages are turned into a local
 * notification through NotificationHelper, using the "screen", "title" and "message" keys of the
 * data payload. Token refreshes are only logged.
 */
package com.zenrelio.keyboard.pushes;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ZenrelioFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The new token itself is not logged or stored anywhere here.
        Log.d("FirebaseMessaging", "Refreshed token");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A missing key yields null; NotificationHelper swaps a null title for "Zenrelio" and
        // passes a null screen on as the extra.
        String screen = remoteMessage.getData().get("screen");
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");

        // The channel-based helper is used only on API 26 and above, where Notification.Builder
        // with a channel id exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationHelper.showNotificationWithChannel(this,title,message,screen);
        } else {
            NotificationHelper.showNotification(this,title,message,screen);
        }
    }
}
