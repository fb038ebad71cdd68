/*
 * Stand-in for Google Play Core in-app updates: the update flow needs the Play Store app, which can't be had
 * here, so the store answers "no update available" unless AppUpdateManager.setUpdateAvailable was called (as
 * Play Core's own FakeAppUpdateManager does); the update flow then opens the app's Play Store page for result.
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {

    void onSuccess(ResultT result);
}
