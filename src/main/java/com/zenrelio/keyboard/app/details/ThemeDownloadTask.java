/*
 * Installs keyboard themes by pointing the base archive download and unzip at the themes folder.
 * After installing, the background thread asks the theme manager to reload its installed list and
 * blocks until loading ends. Tasks are kept in a static list so that a details screen can find the
 * task for its item, and unregister removes a task from that list. On success it posts a
 * notification, may start the day-by-day journey on the first download, and selects the theme.
 */
package com.zenrelio.keyboard.app.details;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.pushes.RemoteBigPictureNotificationService;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ThemeDownloadTask extends ArchiveDownloadTask {

    /**
     * Shared static list read by findTask; unregister edits it from finish or cancelTask, which
     * run on the UI thread.
     */
    public static List<ThemeDownloadTask> runningTasks = new ArrayList<>();
    public static final String TAG2 = "com.zenrelio.keyboard.app.details.c";

    public ThemeDownloadTask(DetailsActivity callback, StoreItem item) {
        super(callback, item);
    }

    /**
     * Returns the first task whose item has the same itemId, or null if there is none. The match
     * is by id, so a different StoreItem instance for the same theme still finds the task.
     */
    public static ThemeDownloadTask findTask(StoreItem item) {
        for (ThemeDownloadTask task : runningTasks) {
            if (task.getItemId() == item.itemId) {
                return task;
            }
        }
        return null;
    }

    @Override
    protected Boolean install(String... params) {
        // The reload below runs even when the base install failed, so the installed list is
        // refreshed either way before the result is returned.
        Boolean success = super.install(params);
        List<ThemeInfo> themes = ThemeManager.getInstance().getInstalledThemes();
        // Uses the installed-themes list as the monitor: wait returns only when some thread calls
        // notify on this same list. isLoading is checked again after each wakeup, and interrupts
        // are swallowed, so the loop exits only once loading has ended.
        synchronized (themes) {
            Log.d(TAG2, "will reset from " + Thread.currentThread());
            ThemeManager.getInstance().loadInstalledThemesAsync();
            while (ThemeManager.getInstance().isLoading()) {
                try {
                    Log.d(TAG2, "waiting from " + Thread.currentThread());
                    themes.wait();
                } catch (InterruptedException e) {}
            }
        }
        Log.d(TAG2, "done waiting from " + Thread.currentThread());
        return success;
    }

    @Override
    protected String getFolderName() {
        return "themes";
    }

    @Override
    protected void onFirstInstall() {
        // Runs only when no journey start day is stored (0) and exactly one download has been
        // counted. It then stores today's day of year (1 to 366), marks day 1 as done, schedules
        // the day 2 unlock for midnight and shows the day-one notification.
        if (AppPreferences.getInstance().getJourneyStartDay() == 0 && AppPreferences.getInstance().getDownloadCount() == 1) {
            // first download
            Calendar calendar = Calendar.getInstance();
            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            AppPreferences.getInstance().setJourneyStartDay(dayOfYear);

            // schedule a journey pipeline
            DayAlarmScheduler journeyPipeline = new DayAlarmScheduler();
            journeyPipeline.markDayCompleted(1);
            journeyPipeline.scheduleMidnightUnlock(context, 2);
            UiHelper.showJourneyNotification(context, context.getString(R.string.journey_day_one_title), context.getString(R.string.journey_day_one_text));
        }
    }

    @Override
    protected void notifyDownloaded() {
        // Skipped when notifyOnFinish has been turned off through setNotifyOnFinish.
        if (!notifyOnFinish) {
            return;
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_theme", getItem().itemId);
        intent.putExtra("extra_finish_download", true);

        // With request code 0 and FLAG_UPDATE_CURRENT, every download reuses the same
        // PendingIntent, and its extras are replaced with the latest theme id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Any failure while building or posting the notification is ignored, so the rest of finish
        // still runs.
        try {
            RemoteBigPictureNotificationService.enqueueNotification(context,
                    new RemoteBigPictureNotificationService.NotificationBuilder(context)
                            .setNotificationId(101)
                            .setTitle(getItem().name)
                            .setBody(context.getString(R.string.theme_download_successful_notification))
                            .setPriority(1)
                            .setPendingIntent(pendingIntent)
                            .setBigPictureUrl(getItem().imagePreview.toString())
                            .setLargeIconUrl(getItem().imagePreview.toString())
                            .setSmallIconRes(R.drawable.ic_setup_done)
                            .build()
            );
        } catch (Exception e) {}
    }

    @Override
    protected void unregister() {
        runningTasks.remove(this);
    }

    @Override
    protected void applyTheme() {
        ThemeManager.getInstance().selectThemeById(getItem().itemId, getItem().name);
    }
}
