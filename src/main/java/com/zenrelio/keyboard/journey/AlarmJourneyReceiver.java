/*
 * Handles journey alarm broadcasts by checking which extra the intent carries. An unlock alarm
 * records today and the unlocked day in preferences and cloud sync, then schedules the daily
 * reminder. A completion alarm posts a "complete day" notification. A congratulations alarm
 * schedules the next midnight unlock and posts the title and text it was given. Both notifications
 * open JourneyActivity marked as coming from a notification, and both call createChannel before
 * posting. The keys are checked in a fixed order, so an intent carrying several of them only runs
 * the first matching branch.
 */
package com.zenrelio.keyboard.journey;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.sync.CloudSync;

import java.util.Calendar;

public class AlarmJourneyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("unlock_day")) {
            // hasExtra already confirmed the key, so the default 1 only applies if the value is
            // not stored as an int.
            final int day = intent.getIntExtra("unlock_day", 1);
            // Day of year in the device's default calendar, from 1 to 366.
            final int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            AppPreferences.getInstance().setJourneyCompletedDayOfYear(currentDay);
            AppPreferences.getInstance().setJourneyUnlockDay(day);
            CloudSync.getInstance().saveUnlockedDay(day);
            DayAlarmScheduler scheduler = new DayAlarmScheduler();
            scheduler.scheduleDailyReminder(context);
        } else if (intent.hasExtra("complete_task")) {
            final int day = intent.getIntExtra("complete_task", 1);
            showCompletedDayNotification(context, day);
        } else if (intent.hasExtra("congrats_completed_task_title")) {
            // This branch is chosen by the title extra, not this one, so a missing next-day extra
            // passes 0 to the scheduler.
            final int day = intent.getIntExtra("next_day_to_unlock", 0);
            DayAlarmScheduler scheduler = new DayAlarmScheduler();
            scheduler.scheduleMidnightUnlock(context, day);
            final String title = intent.getStringExtra("congrats_completed_task_title");
            final String description = intent.getStringExtra("congrats_completed_task_description");
            showCongratsNotification(context, title, description);
        }
    }

    private void showCompletedDayNotification(Context context, int day) {

        final Intent intent = new Intent(context, JourneyActivity.class);
        intent.putExtra("from_notification", true);

        // Masking with 0xfffffff keeps the low 28 bits, so the request code stays in 0..268435455
        // and is never negative. Because it changes from call to call, FLAG_UPDATE_CURRENT usually
        // creates a new PendingIntent instead of overwriting an earlier one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "JourneyChannel")
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(context.getString(R.string.complete_day) + day)
                .setContentText(context.getString(R.string.complete_day_description, day))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // showCongratsNotification uses the same ID 10, so whichever notification is posted later
        // replaces the other if it is still shown.
        final int NOTIFICATION_ID = 10;
        // The channel must exist before notify on API 26+. Creating a channel that already exists
        // with the same values does nothing.
        createChannel(context);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());

    }


    /**
     * Public and static so it can be called without a receiver instance. It posts on the same
     * channel and ID as the completion notification.
     */
    public static void showCongratsNotification(Context context, String title, String description) {

        final Intent intent = new Intent(context, JourneyActivity.class);
        intent.putExtra("from_notification", true);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "JourneyChannel")
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        final int NOTIFICATION_ID = 10;
        createChannel(context);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());

    }

    /** The "JourneyChannel" the journey notifications are posted on (API 26+ drops notifications without it). */
    public static void createChannel(Context context) {
        // Below API 26 there are no channels, and the builder's channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("JourneyChannel",
                    context.getString(R.string.journey_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
