/*
 * Stands in for the LatinIME engine that this code extends: the receiver of its dictionary pack, which runs the
 * dictionary update job when a download completes, the date changes or an update is asked for.
 */
package com.android.inputmethod.dictionarypack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.JobRequest;

public class EventHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new JobRequest.Builder(e.TAG)
                .startNow()
                .build()
                .schedule();
    }
}
