// Stand-in for Play services' location callback (com.google.android.gms:play-services-location): what
// FusedLocationProviderClient's stand-in calls with each location and when location becomes unavailable.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
