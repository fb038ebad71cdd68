package com.zenrelio.keyboard.utils;

import android.app.Activity;

/**
 * Start-up of a screen's window: the transitions the app's screens use (as MainActivity sets them).
 */
public class UiUtils {

    /**
     * The activity needs a window; clearing the exit transition means leaving this screen plays
     * none.
     */
    public static void initActivity(Activity activity) {
        SdkCompat.clearExitTransition(activity.getWindow());
        SdkCompat.setExplodeEnterTransition(activity.getWindow());
    }
}
