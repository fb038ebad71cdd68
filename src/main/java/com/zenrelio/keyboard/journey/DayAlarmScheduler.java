/*
 * Schedules one-shot broadcasts to AlarmJourneyReceiver that drive the journey's daily flow: an
 * evening reminder, an unlock just before midnight and a congratulation one minute after a task. A
 * helper records a finished day in preferences, analytics and cloud sync. All three alarms build
 * their PendingIntent with the same receiver and request code 11, and Android matches
 * PendingIntents without looking at extras. With FLAG_CANCEL_CURRENT, each new alarm therefore
 * cancels whichever one this class set before, and only the latest stays pending. Alarms use RTC,
 * so they do not wake a sleeping device and are delivered when it next wakes.
 */
package com.zenrelio.keyboard.journey;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.sync.CloudSync;

import java.util.Calendar;

public class DayAlarmScheduler {

    public void scheduleDailyReminder(Context context) {
        // The stored unlock day is read now, at scheduling time, and reaches the receiver under
        // complete_task; a later change to the preference does not update it.
        int day = AppPreferences.getInstance().getJourneyUnlockDay();

        Intent intent = new Intent(context, AlarmJourneyReceiver.class);
        intent.putExtra("complete_task", day);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Targets 19:00:00.000 of today.
        cal.set(Calendar.HOUR_OF_DAY, 19);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // If that moment has passed or is exactly now it moves to tomorrow: called at 20:15 it
        // fires at 19:00 the next day, called at 18:00 it fires at 19:00 today.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        }
    }

    public void scheduleMidnightUnlock(Context context, int tmpDay) {
        // Targets 23:59:59 of the current day with no roll-over; if called within that last second
        // the time is already past, and AlarmManager delivers it at once.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, AlarmJourneyReceiver.class);
        intent.putExtra("unlock_day", tmpDay);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
        }
    }

    public void scheduleCongratsAlarm(Context context, String completedTaskTitle, String completedTaskDescription, int nextDayToUnlock) {
        Intent intent = new Intent(context, AlarmJourneyReceiver.class);

        intent.putExtra("congrats_completed_task_title", completedTaskTitle);
        intent.putExtra("congrats_completed_task_description", completedTaskDescription);
        intent.putExtra("next_day_to_unlock", nextDayToUnlock);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 11, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // Fires one minute (60000 ms) after this call.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60000L, pendingIntent);

        }
    }

    /**
     * Stores day as the current day, logs it and saves it to the cloud; nothing is scheduled here,
     * so callers pair it with an alarm as needed.
     */
    public void markDayCompleted(int day) {
        AppPreferences.getInstance().setJourneyCurrentDay(day);
        AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(day));

        CloudSync.getInstance().saveCompletedDay(day);
    }
}
