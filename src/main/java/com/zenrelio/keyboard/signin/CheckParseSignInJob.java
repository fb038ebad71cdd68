/*
 * Retries a Parse sign-in in the background: schedule queues a network-bound job under the tag
 * that JobCreatorImpl maps back to this class, and onRunJob reruns the login when a shared
 * preference flag says the last attempt threw.
 */
package com.zenrelio.keyboard.signin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.inputmethod.dictionarypack.CommonPreferences;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.app.googleapi.GoogleSignInInterface;

import java.util.concurrent.TimeUnit;

public class CheckParseSignInJob extends Job 
{

  public static  int schedule() 
  {
    // Runs between 60 seconds and 5 minutes from now once connected; setUpdateCurrent replaces any
    // pending job with this tag, and the returned int is the job id.
    return new JobRequest.Builder("check-parse-sign-in-job")
        .setExecutionWindow(TimeUnit.SECONDS.toMillis(60), TimeUnit.MINUTES.toMillis(5)) // an exact job takes no network requirement
        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
        .setRequirementsEnforced(true)
        .setUpdateCurrent(true)
        .build().schedule();
  }

  private GoogleSignInInterface signInCallback = new GoogleSignInInterface() 
  {
    @Override
    public void onSignInSuccessful() 
    {

    }
    @Override public void onSignInFailed() 
    {

    }
    @Override public void onSignInFailedNeedMoreInfo() 
    {

    }
    @Override public Activity getSignInCallingActivity() 
    {
      return null;
    }
  };

  @Override
  protected Result onRunJob(Params params) {
    Log.d("CheckParseSignInJob", "Running job...");
    // A missing flag reads as true, so a first run with no record still attempts the login.
    SharedPreferences preferences = CommonPreferences.getCommonPreferences(getContext());
    if (preferences.getBoolean("exception_parse_signup", true)) {
      // the last Parse sign-up threw: try again (a new failure schedules this job again)
      preferences.edit().putBoolean("exception_parse_signup", false).apply();
      GoogleApiHelper.getInstance().loginUserToParse();
    }
    // Reports success whatever the login outcome, so the library does not reschedule this run.
    return Result.SUCCESS;
  }
}
