/*
 * Keeps usage counts per weekday in a list stored by AppPreferences, with Sunday at index 0. Each
 * record method adds one to today's entry, and getWeekCounts returns the list rotated so that
 * today comes last.
 */
package com.zenrelio.keyboard.usage;

import com.zenrelio.keyboard.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyUsageTracker {

    private int todayIndex;

    public DailyUsageTracker() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index is 0 to 6, fixed when the
        // tracker is built.
        todayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public void recordUsage() {
        incrementTodayCount();
    }

    private void incrementTodayCount() {
        // Reads, changes and saves the whole list; the stored list needs an entry at todayIndex.
        List<Integer> data = AppPreferences.getInstance().getSharedContent();
        int value = Integer.valueOf(data.get(todayIndex));
        data.set(todayIndex, value + 1);
        AppPreferences.getInstance().saveSharedContent(data);
    }

    public void recordSession() {
        incrementTodayCount();
    }

    public void recordShare() {
        incrementTodayCount();
    }

    public void recordTap() {
        incrementTodayCount();
    }

    public List<Integer> getWeekCounts() {
        List<Integer> data = AppPreferences.getInstance().getSharedContent();
        List<Integer> result = new ArrayList<>();
        // Starts one past today and wraps; with 7 entries and todayIndex 2 it reads 3, 4, 5, 6, 0,
        // 1, 2. An empty list gives an empty result.
        for(int i = 1; i <= data.size(); i++) {
            int index = (todayIndex + i) % data.size();
            result.add(data.get(index));
        }
        return result;
    }
}
