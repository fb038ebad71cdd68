/*
 * Runs as a WorkManager job that reads a day's word count, words per minute and swipe count from
 * its input data, wraps them in a DailyStats and hands that to the CloudSync singleton for upload.
 */
package com.zenrelio.keyboard.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrelio.keyboard.sync.CloudSync;

/**
 * Uploads the statistics of the day that just ended (handed in the input data) to the SashiDo (Parse) backend.
 */
public class SashidoWorker extends Worker {
    public static final String KEY_WORDS_TODAY = "words_today";
    public static final String KEY_WORDS_PER_MINUTE = "words_per_minute";
    public static final String KEY_SWIPED_TODAY = "swiped_today";

    public SashidoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        // A key missing from the input data reads as 0, so an empty Data uploads a day of zeros.
        DailyStats stats = new DailyStats(
                input.getInt(KEY_WORDS_TODAY, 0),
                input.getInt(KEY_WORDS_PER_MINUTE, 0),
                input.getInt(KEY_SWIPED_TODAY, 0));
        CloudSync.getInstance().uploadDailyStats(stats);
        // Success is returned right after the upload call returns, so WorkManager does not
        // reschedule the job.
        return Result.success();
    }
}
