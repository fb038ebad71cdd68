package com.zenrelio.keyboard.app.main.permissions.dialog;

import android.Manifest;

/**
 * Started by the keyboard (location/LocationTrackerBase) when a location feature needs the device position.
 * Asks for {@link Manifest.permission#ACCESS_FINE_LOCATION}.
 */
public class RequestLocationPermissionActivity extends PermissionRequestActivity {

    @Override
    protected String permission() {
        return Manifest.permission.ACCESS_FINE_LOCATION;
    }
}
