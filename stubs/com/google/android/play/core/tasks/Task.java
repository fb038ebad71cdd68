/*
 * Stand-in for Google Play Core in-app updates: the update flow needs the Play Store app, which can't be had
 * here, so the store answers "no update available" unless AppUpdateManager.setUpdateAvailable was called (as
 * Play Core's own FakeAppUpdateManager does); the update flow then opens the app's Play Store page for result.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has already succeeded with its result; listeners are called on the main thread. */
public class Task<ResultT> {

    private final ResultT result;

    private Task(ResultT result) {
        this.result = result;
    }

    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<>(result);
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
