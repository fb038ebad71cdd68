/*
 * Stands in for the LatinIME engine that this code extends: the "dictionary_job" of its dictionary pack.
 * This app ships no downloadable dictionaries, so the update it runs has nothing to fetch and succeeds.
 */
package com.android.inputmethod.dictionarypack;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

public class e extends Job {

    public static final String TAG = "dictionary_job";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        return Result.SUCCESS;
    }
}
