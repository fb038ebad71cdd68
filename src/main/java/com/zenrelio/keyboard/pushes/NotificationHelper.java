/*
 * Posts a single app notification that opens MainActivity and passes a "screen" extra to it. The
 * notification uses the given title or falls back to "Zenrelio". There are two entry points: a
 * NotificationCompat one without a channel, and a Notification.Builder one that needs a channel
 * and creates it on first use. Both post under notification id 3, so a newer message replaces the
 * one already shown instead of stacking beside it.
 */
package com.zenrelio.keyboard.pushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;

public class NotificationHelper {

    /**
     * Path used below API 26, where no channel is needed; body and screen may be null.
     */
    static public void showNotification(Context context, String title,
                                        String body, String screen) {

        String formattedTitle = (title == null || title.isEmpty()) ? "Zenrelio" : title;
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentTitle(formattedTitle)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(0);
        // The receiving activity reads the "screen" extra to decide where to go when the
        // notification is tapped.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("screen", screen);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras. Because both methods share id 3, the notification on display always carries the
        // latest screen.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(3, notificationBuilder.build());
    }

    /**
     * Path for API 26 and above. Notification.Builder takes a channel id here, and the channel "3"
     * must exist before notify or the system drops the notification.
     */
    static public void showNotificationWithChannel(Context context, String title,
                                                   String body, String screen) {

        String formattedTitle = (title == null || title.isEmpty()) ? "Zenrelio" : title;

        Notification.Builder builder = new Notification.Builder(context, String.valueOf(3))
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentTitle(formattedTitle).setAutoCancel(true)
                .setContentText(body);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("screen", screen);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by id before creating it, so its name and description come from
        // the first call that creates it; later calls leave it unchanged.
        boolean channelExists = false;

        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            if (channel.getId().equals(String.valueOf(3))) {
                channelExists = true;
                break;
            }
        }

        if (!channelExists) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel's user-visible name is that first notification's title, for example
            // "Zenrelio" when the title was empty.
            NotificationChannel mChannel = new NotificationChannel(String.valueOf(3), formattedTitle, importance);
            mChannel.setDescription(body);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(3, builder.build());
    }
}
