/*
 * Tests the journey's alarms and the receiver they fire. DayAlarmScheduler, or the journey map
 * through JourneyActivityTest's helpers, schedules alarms whose PendingIntent targets
 * AlarmJourneyReceiver. nextAlarm reads these from Robolectric's AlarmManager shadow and keeps
 * only the ones aimed at that receiver, expecting exactly one. fire sends the PendingIntent and
 * idles the main looper so the receiver runs. Each test then checks the journey preferences, the
 * single alarm that took the old one's place, and the journey notification (id 10 on
 * "JourneyChannel"). Journey state is set first through journey(completed, unlocked, dayOfYear).
 */
package com.zenrelio.keyboard.journey;

import static com.zenrelio.keyboard.journey.JourneyActivityTest.clickLinkedWord;
import static com.zenrelio.keyboard.journey.JourneyActivityTest.journey;
import static com.zenrelio.keyboard.journey.JourneyActivityTest.open;
import static com.zenrelio.keyboard.journey.JourneyActivityTest.tapCloud;
import static com.zenrelio.keyboard.journey.JourneyActivityTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmJourneyReceiverTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms(Context context) {
        // The alarm shadow belongs to the AlarmManager obtained from this context. Alarms set
        // through an activity therefore have to be read through that activity.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads through the application context, where DayAlarmScheduler's calls made with app() land.
     */
    private static ScheduledAlarm nextAlarm() {
        return nextAlarm(app());
    }

    /** The journey's alarm set through this context: one at a time (each new one replaces the last). */
    private static ScheduledAlarm nextAlarm(Context context) {
        List<ScheduledAlarm> journeyAlarms = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms(context).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms are matched by the receiver class named in their saved intent, so alarms set
            // for anything else are ignored. Intents without a component are skipped, not
            // dereferenced.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmJourneyReceiver.class.getName())) {
                journeyAlarms.add(alarm);
            }
        }
        // Exactly one must be left, so a new alarm that failed to replace the old one fails here.
        assertEquals(1, journeyAlarms.size());
        return journeyAlarms.get(0);
    }

    /** The alarm goes off: its broadcast is sent (a new journey alarm then takes its place). */
    private static void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Sending only queues the broadcast. Idling the main looper is what makes the receiver run
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static Notification journeyNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(10);
        assertNotNull(notification);
        // A channel id is needed on the notification, and the channel itself must also have been
        // created, as checked next.
        assertEquals("JourneyChannel", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("JourneyChannel"));
        return notification;
    }

    private static long todayAt(int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        // Seconds and milliseconds are zeroed so the result equals the scheduled trigger time
        // exactly, with no tolerance.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void midnightUnlockSavesTheDayAndSchedulesTheReminder() throws Exception {
        // Day 2 is completed and day 2 was unlocked yesterday, so the next unlock is due.
        journey(2, 2, today() - 1);
        // as the keyboard does when a day is done (translation, location, settings, theme creation)
        new DayAlarmScheduler().scheduleMidnightUnlock(app(), 3);
        ScheduledAlarm unlock = nextAlarm();
        // RTC fires by wall-clock time without waking the device. The trigger is the last second
        // of today.
        assertEquals(AlarmManager.RTC, unlock.type);
        assertEquals(todayAt(23, 59, 59), unlock.triggerAtTime);

        fire(unlock);
        // The receiver stores the day passed to scheduleMidnightUnlock (3) as unlocked, and stamps
        // today as the day it happened.
        assertEquals(3, AppPreferences.getInstance().getJourneyUnlockDay());
        assertEquals(today(), AppPreferences.getInstance().getJourneyCompletedDayOfYear());
        ScheduledAlarm reminder = nextAlarm();
        // The reminder has replaced the unlock alarm, since nextAlarm found one alarm, and it
        // carries the day to complete, 3.
        assertEquals(3, shadowOf(reminder.operation).getSavedIntent().getIntExtra("complete_task", 0));
    }

    @Test
    public void eveningReminderNotificationOpensTheJourney() throws Exception {
        journey(2, 3, today());
        new DayAlarmScheduler().scheduleDailyReminder(app());
        fire(nextAlarm());

        Notification notification = journeyNotification();
        // The title is the string resource followed directly by the day number 3, with nothing
        // added between them.
        assertEquals(app().getString(R.string.complete_day) + 3, notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(JourneyActivity.class.getName(), opened.getComponent().getClassName());

        // The notification's own intent is opened, so the map starts as it would from the
        // notification.
        JourneyActivity activity = open(opened);
        activity.onBackPressed();
        // Going back from the map started this way opens MainActivity and finishes the map.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoWordCompletesDayFourAndUnlocksDayFiveAtMidnight() throws Exception {
        // Day 3 is completed and day 4 is unlocked today. Cloud index 3 is day 4, whose link
        // completes it.
        journey(3, 4, today());
        JourneyActivity activity = open(JourneyActivityTest.cardIntent());
        clickLinkedWord(tapCloud(activity, 3));

        assertEquals(4, AppPreferences.getInstance().getJourneyCurrentDay());
        // The unlock alarm was set through the map activity, so it is read through that context
        // and not through the application.
        ScheduledAlarm unlock = nextAlarm(activity);
        assertEquals(5, shadowOf(unlock.operation).getSavedIntent().getIntExtra("unlock_day", 0));
        assertEquals(app().getString(R.string.journey_day_4_title), journeyNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void webSiteWordCompletesDaySixteenAndCongratulatesAMinuteLater() throws Exception {
        journey(15, 16, today());
        JourneyActivity activity = open(JourneyActivityTest.cardIntent());
        clickLinkedWord(tapCloud(activity, 15));

        assertEquals(16, AppPreferences.getInstance().getJourneyCurrentDay());
        ScheduledAlarm congrats = nextAlarm(activity);
        // The congratulation alarm is due 60 000 ms from now, allowing 1000 ms for the time the
        // test takes to get here.
        assertEquals(System.currentTimeMillis() + 60000L, congrats.triggerAtTime, 1000);
        fire(congrats);

        assertEquals(app().getString(R.string.journey_day_16_title), journeyNotification().extras.getString(Notification.EXTRA_TITLE));
        // (Robolectric keeps alarms per context and hands the receiver the context that sent the alarm)
        ScheduledAlarm unlock = nextAlarm(activity);
        assertEquals(17, shadowOf(unlock.operation).getSavedIntent().getIntExtra("unlock_day", 0));
        assertEquals(todayAt(23, 59, 59), unlock.triggerAtTime);
    }
}
