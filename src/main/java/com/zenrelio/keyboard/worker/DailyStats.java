package com.zenrelio.keyboard.worker;

/**
 * One day's typing statistics as uploaded to the backend (Parse class ProfileData).
 */
public class DailyStats {
    public final int wordsToday;
    public final int wordsPerMinute;
    public final int swipedToday;

    public DailyStats(int wordsToday, int wordsPerMinute, int swipedToday) {
        this.wordsToday = wordsToday;
        this.wordsPerMinute = wordsPerMinute;
        this.swipedToday = swipedToday;
    }
}
