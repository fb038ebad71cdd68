// Stand-in for Play services' location entry point (com.google.android.gms:play-services-location), whose fused
// client needs the Play services app: here the client answers from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
