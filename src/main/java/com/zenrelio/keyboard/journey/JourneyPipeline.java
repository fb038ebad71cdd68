package com.zenrelio.keyboard.journey;

import android.content.Context;

import com.zenrelio.keyboard.AppPreferences;

/**
 * Starts the daily journey: unlocks the given day at midnight and sets the
 * evening reminder for it.
 */
public class JourneyPipeline {

    private int journeyType;

    public void setJourneyType(int journeyType) {
        this.journeyType = journeyType;
    }

    public int getJourneyType() {
        return journeyType;
    }

    public void schedule(Context context, int day) {
        AppPreferences.getInstance().setJourneyUnlockDay(day);
        DayAlarmScheduler scheduler = new DayAlarmScheduler();
        scheduler.scheduleMidnightUnlock(context, day);
        scheduler.scheduleDailyReminder(context);
    }
}
