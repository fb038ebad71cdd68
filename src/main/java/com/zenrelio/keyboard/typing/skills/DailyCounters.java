/*
 * Keeps today's typing-skill counters: words typed, best words-per-minute and swiped words. It
 * also keeps weekly per-day histories for words and speed. The constructor detects a new day by
 * comparing a stored day-of-year with yesterday's. On a new day it raises the all-time maxima,
 * sends the finished day's stats to a background worker, and zeroes the daily counts before
 * loading them. Callers increment in memory and must call save to persist both the counters and
 * today's slot in the weekly lists.
 */
package com.zenrelio.keyboard.typing.skills;

import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.worker.SashidoWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyCounters {
    private int primaryCount;
    private int secondaryCount;
    private int tertiaryCount;

    private final List<Integer> primaryHistory;
    private final List<Integer> secondaryHistory;

    private int dayOfWeek;
    private int dayOfYear;

    public DailyCounters () {
        Calendar calendar = Calendar.getInstance();
        dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6.
        // That value indexes the weekly history lists.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        long lastDay = AppPreferences.getInstance().getLastDaySaved();
        // any stored day other than yesterday means a new day began (also across the new year)
        if (lastDay != dayOfYear - 1) {
            // The maxima are updated from yesterday's totals before those totals are zeroed below.
            // Doing this after the reset would lose them.
            if (AppPreferences.getInstance().getWordsTodayTypingSkills() > AppPreferences.getInstance().getWordsMaxTypingSkills()) {
                AppPreferences.getInstance().setWordsMaxTypingSkills(AppPreferences.getInstance().getWordsTodayTypingSkills());
            }
            if (AppPreferences.getInstance().getSwipedTodayTypingSkills() > AppPreferences.getInstance().getSwipedMaxTypingSkills()) {
                AppPreferences.getInstance().setSwipedMaxTypingSkills(AppPreferences.getInstance().getSwipedTodayTypingSkills());
            }

            // The finished day's totals are sent to SashidoWorker as input data through a one-time
            // WorkManager request.
            Data stats = new Data.Builder()
                    .putInt(SashidoWorker.KEY_WORDS_TODAY, AppPreferences.getInstance().getWordsTodayTypingSkills())
                    .putInt(SashidoWorker.KEY_WORDS_PER_MINUTE, AppPreferences.getInstance().getWordsPerMinuteTypingSkills())
                    .putInt(SashidoWorker.KEY_SWIPED_TODAY, AppPreferences.getInstance().getSwipedTodayTypingSkills())
                    .build();
            OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(SashidoWorker.class)
                            .setInputData(stats)
                            .build();

            WorkManager.getInstance().enqueue(request);


            Log.d("## reset counters", "START");
            // Storing yesterday's day-of-year means later constructions on the same day skip the
            // reset. For example, on day 46 this stores 45, and 45 equals 46 - 1 on the next
            // check.
            AppPreferences.getInstance().setLastDaySaved(dayOfYear - 1);
            AppPreferences.getInstance().setWordsTodayTypingSkills(0);
            AppPreferences.getInstance().setWordsPerMinuteTypingSkills(0);
            AppPreferences.getInstance().setSwipedTodayTypingSkills(0);

        }

        // Read after any reset, so a new day always starts these at 0.
        primaryCount = AppPreferences.getInstance().getWordsTodayTypingSkills();
        secondaryCount = AppPreferences.getInstance().getWordsPerMinuteTypingSkills();
        tertiaryCount = AppPreferences.getInstance().getSwipedTodayTypingSkills();

        primaryHistory = AppPreferences.getInstance().getWordsTypedWeekly();
        secondaryHistory = AppPreferences.getInstance().getTypingSpeedWeekly();


    }

    public void incrementPrimary() {
        primaryCount ++;
    }

    public void incrementTertiary() {
        tertiaryCount ++;
    }

    /**
     * Keeps the highest value seen today rather than a running total.
     */
    public void updateSecondary(int value) {
        if ( secondaryCount < value)
            secondaryCount = value;
    }

    /**
     * The history lists must have more than dayOfWeek entries, or set throws.
     */
    public void save() {
        AppPreferences.getInstance().setWordsTodayTypingSkills(primaryCount);
        AppPreferences.getInstance().setWordsPerMinuteTypingSkills(secondaryCount);
        AppPreferences.getInstance().setSwipedTodayTypingSkills(tertiaryCount);

        primaryHistory.set(dayOfWeek, primaryCount);
        secondaryHistory.set(dayOfWeek, secondaryCount);

        AppPreferences.getInstance().saveWordsTypedWeekly(primaryHistory);
        AppPreferences.getInstance().saveTypingSpeedWeekly(secondaryHistory);
    }

    /**
     * Rotates the stored week so that today comes last. With seven entries and dayOfWeek 2, the
     * loop reads indexes 3, 4, 5, 6, 0, 1, 2. It reads from preferences, so unsaved in-memory
     * counts are not included.
     */
    public List<Integer> getPrimaryWeek() {

        List<Integer> history = AppPreferences.getInstance().getWordsTypedWeekly();
        List<Integer> currentWeek = new ArrayList<>();
        for (int i = 1; i <= history.size(); i++) {
            currentWeek.add(history.get((dayOfWeek + i)%history.size()));

        }

        return currentWeek;
    }

    public List<Integer> getSecondaryWeek() {

        List<Integer> history = AppPreferences.getInstance().getTypingSpeedWeekly();
        List<Integer> currentWeek = new ArrayList<>();
        for (int i = 1; i <= history.size(); i++) {
            currentWeek.add(history.get((dayOfWeek + i)%history.size()));

        }

        return currentWeek;
    }
}
