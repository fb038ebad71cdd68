/*
 * Wraps window, view and intent calls that need API 21 (LOLLIPOP), so callers can invoke them on
 * any version; below that level each method does nothing.
 */
package com.zenrelio.keyboard.utils;

import android.content.Intent;
import android.transition.Explode;
import android.view.View;
import android.view.Window;

public class SdkCompat {

    public static void setStatusBarColor(Window window, int color) {

        // Android L
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    public static void addNewTaskFlag(Intent intent) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public static void setTransitionName(View view, String name) {

        // Android L
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            view.setTransitionName(name);
        }
    }

    public static void setExplodeEnterTransition(Window window) {

        // Android L
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Explode explode = new Explode();
            window.setEnterTransition(explode);
        }
    }

    public static void clearExitTransition(Window window) {

        // Android L
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Passing null leaves the window without an exit transition.
            window.setExitTransition(null);
        }
    }

    public static void setElevationFromDimen(View view, int dimenRes) {

        // Android L
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View container = view;
            // getDimension returns the dimen resource already converted to pixels for the current
            // display, which is the unit setElevation expects.
            container.setElevation(container.getContext().getResources().getDimension(dimenRes));
        }
     }
}
