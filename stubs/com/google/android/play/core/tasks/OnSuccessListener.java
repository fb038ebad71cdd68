/*
 * Stand-in for Google Play Core in-app updates: the update flow needs the Play Store app, which can't be had
 * here, so the store always answers "no update available" and no update flow is ever started.
 */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<ResultT> {

    void onSuccess(ResultT result);
}
