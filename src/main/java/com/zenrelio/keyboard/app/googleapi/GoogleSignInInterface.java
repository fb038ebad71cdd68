package com.zenrelio.keyboard.app.googleapi;

import android.app.Activity;

/**
 * Told by {@link GoogleApiHelper} how a Google sign-in went.
 */
public interface GoogleSignInInterface {

    void onSignInSuccessful();

    void onSignInFailed();

    void onSignInFailedNeedMoreInfo();

    /**
     * @return The activity the sign-in was started from, or null when there is none.
     */
    Activity getSignInCallingActivity();
}
