/*
 * Holds the context and listener shared by location trackers and leaves request setup to
 * subclasses through configure. requestPermission opens RequestLocationPermissionActivity. A
 * listener gets one of two outcomes: a location or unavailable.
 */
package com.zenrelio.keyboard.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zenrelio.keyboard.app.main.permissions.dialog.RequestLocationPermissionActivity;

public abstract class LocationTrackerBase {

    protected Context context;
    protected LocationListener listener;

    public LocationTrackerBase(Context context, LocationListener locationListener) {
        this.context = context;
        this.listener = locationListener;
    }

    protected abstract void configure();

    protected void requestPermission() {
        final Intent intent = new Intent();
        intent.setClass(context, RequestLocationPermissionActivity.class);
        // NEW_TASK is required when the context is not an Activity. Paired with CLEAR_TASK, it
        // starts the permission screen in a fresh task that stays out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public interface LocationListener {
        void onLocation(Location location);

        void onUnavailable();
    }
}
