/*
 * Shows a notification with a large downloaded picture, off the main thread. Callers use
 * NotificationBuilder to pack the id, PendingIntent, image URLs, texts, small icon, priority and
 * defaults into Intent extras. They pass the built Intent to enqueueNotification, and
 * JobIntentService later delivers it to onHandleWork. That method downloads the images with
 * Picasso, builds a BigPictureStyle notification, creates a channel whose id is the notification
 * id, and posts it. The extra keys written by the builder and read in onHandleWork must stay
 * identical.
 */
package com.zenrelio.keyboard.pushes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.zenrelio.keyboard.R;

import java.io.IOException;

public class RemoteBigPictureNotificationService extends JobIntentService {

    /**
     * Fluent helper; each setter writes one extra into a single private Intent and returns this
     * for chaining.
     */
    public static class NotificationBuilder {

        /**
         * Targets this service class, so the built Intent can be passed straight to
         * enqueueNotification.
         */
        private final Intent intent;

        public NotificationBuilder(Context context) {
            intent = new Intent(context, RemoteBigPictureNotificationService.class);
        }

        public NotificationBuilder setNotificationId(int id) {
            intent.putExtra("notification-id", id);
            return this;
        }

        public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
            intent.putExtra("pending-intent", pendingIntent);
            return this;
        }

        public NotificationBuilder setBigPictureUrl(String url) {
            intent.putExtra("big-picture-url", url);
            return this;
        }

        public NotificationBuilder setLargeIconUrl(String url) {
            intent.putExtra("big-large-icon-url", url);
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            intent.putExtra("title", title);
            return this;
        }

        public NotificationBuilder setBody(String body) {
            intent.putExtra("body", body);
            return this;
        }

        public NotificationBuilder setSmallIconRes(int res) {
            intent.putExtra("small-icon-res", res);
            return this;
        }

        public NotificationBuilder setPriority(int priority) {
            intent.putExtra("priority", priority);
            return this;
        }

        public NotificationBuilder setDefaults(int defaults) {
            intent.putExtra("defaults", defaults);
            return this;
        }

        /**
         * Returns a copy, so setters called after build do not change Intents already handed out.
         */
        public Intent build() {
            return new Intent(intent);
        }
    }

    /**
     * Job id 1985 must be the same for every enqueue to this service, as JobIntentService requires
     * one id per service class.
     */
    public static void enqueueNotification(Context context, Intent notificationIntent) {

        enqueueWork(context, RemoteBigPictureNotificationService.class, 1985, notificationIntent);
    }

    /**
     * Runs on a JobIntentService background thread, which is why the blocking Picasso get calls
     * below are allowed.
     */
    @Override
    protected void onHandleWork(Intent intent) {

        if (intent == null) {
            return;
        }

        // Missing extras get defaults: -1 for the id, 0 for defaults and priority, and the app
        // logo for the small icon.
        int notificationId = intent.getIntExtra("notification-id", -1);
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String bigPictureUrl = intent.getStringExtra("big-picture-url");
        String largeIconUrl = intent.getStringExtra("big-large-icon-url");
        Parcelable parcelable = intent.getParcelableExtra("pending-intent");
        int defaults = intent.getIntExtra("defaults", 0);
        int priority = intent.getIntExtra("priority", 0);
        int smallIconRes = intent.getIntExtra("small-icon-res", R.drawable.ic_notification_logo);

        // An id, a title, a big-picture URL and a real PendingIntent are all required; without any
        // of them nothing is shown.
        if (notificationId == -1 || title == null || bigPictureUrl == null
                || parcelable == null || !(parcelable instanceof PendingIntent)) {
            return;
        }

        PendingIntent pendingIntent = (PendingIntent) parcelable;
        Bitmap bigPicture;

        // A failed big-picture download abandons the notification, since the style has nothing to
        // display.
        try {
            bigPicture = Picasso.with(this).load(bigPictureUrl).get();
        } catch (IOException e) {
            return;
        }

        // The large icon is optional: a download failure leaves it null, and the notification is
        // still posted without it.
        Bitmap largeIcon = null;
        if (largeIconUrl != null) {
            try {
                largeIcon = Picasso.with(this).load(largeIconUrl).get();
            } catch (IOException e) {
            }
        }

        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle()
                .setBigContentTitle(title)
                .setSummaryText(body)
                .bigPicture(bigPicture);
        if (largeIcon != null) {
            notificationStyle.bigLargeIcon(largeIcon);
        }

        // The channel id is the notification id as text, for example id 7 posts on channel "7",
        // matching the channel created below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, String.valueOf(notificationId))
                .setSmallIcon(smallIconRes)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setStyle(notificationStyle)
                .setPriority(priority)
                .setDefaults(defaults);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; earlier versions use the priority and defaults set on
        // the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(String.valueOf(notificationId),
                    "My Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription("Channel description");

            channel.enableLights(true);

            channel.setLightColor(Color.RED);

            // Vibration pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            channel.enableVibration(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // notify with the same id replaces any notification already posted under that id.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
