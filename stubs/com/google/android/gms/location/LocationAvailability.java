// Stand-in for Play services' location availability (com.google.android.gms:play-services-location): whether a
// location provider is enabled.
package com.google.android.gms.location;

public class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
