package com.zenrelio.keyboard.testing;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's JobScheduler drops the work of enqueue(); this keeps it, so that a test can hand a JobIntentService
 * the work the app enqueued, as the platform does when it runs the job. Used with @Config(shadows = ...).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWorkShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Shared by all tests and never emptied here. Items stay in enqueue order, including work from
     * earlier tests.
     */
    public static final List<JobWorkItem> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(work);
        // Robolectric's scheduler still receives the job, so the job stays pending as before.
        return super.enqueue(job, work);
    }
}
