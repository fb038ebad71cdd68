/*
 * Maps a job tag to its Job instance for the job library; any tag other than the sign-in check
 * gets null.
 */
package com.zenrelio.keyboard.signin;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class JobCreatorImpl implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "check-parse-sign-in-job":
                return new CheckParseSignInJob();
            default:
                return null;
        }
    }
}
