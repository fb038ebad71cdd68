/*
 * Turns each incoming Firebase data message into a system notification whose title and text come
 * from the data keys "title" and "message". Android 8 and later post through a notification
 * channel created on first use, while older versions use NotificationCompat. Both paths post id 3
 * with a tap action that opens StoreActivity, so a new message replaces the one still shown rather
 * than adding another.
 */
package com.zenrelio.keyboard.pushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.store.StoreActivity;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A missing key yields null, which is passed on unchanged to the builders and, when the
        // channel is first created, to its name and description.
        String title = message.getData().get("title");
        String msg = message.getData().get("message");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // we are on android 8 so we get channel
            showChannelNotification(title, msg);
        } else {
            // Legacy notification
            showLegacyNotification(title, msg);
        }
    }

    private void showLegacyNotification(String title, String msg) {

        // Built without a channel id, as this path only runs before Android 8, where channels do
        // not exist; priority 0 is the default level.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setPriority(0);

        Intent resultIntent = new Intent(this, StoreActivity.class);
        // Request code 0 with the same intent each time, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for every message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(3, mBuilder.build());
    }


    private void showChannelNotification(String title, String msg) {

        // Channel id "3" is the text of the same number used as the notification id.
        Notification.Builder mBuilder = new Notification.Builder(this, String.valueOf(3))
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setContentTitle(title).setAutoCancel(true)
                .setContentText(msg);

        Intent resultIntent = new Intent(this, StoreActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // check if the channel exists
        boolean channelExists = false;
        List<NotificationChannel> channels = mNotifyMgr.getNotificationChannels();
        for (NotificationChannel nc : channels) {
            if (nc.getId().equals(String.valueOf(3))) {
                channelExists = true;
            }
        }
        //if not create a channel
        if (!channelExists) {
            // Name and description come from the message that first creates the channel; later
            // messages skip this block, so the channel keeps them.
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(3), title, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(msg);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // Created before the notify call below, because Android 8 and later do not show a
            // notification whose channel does not exist.
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        // Builds the notification and issues it.
        mNotifyMgr.notify(3, mBuilder.build());
    }
}
