/*
 * Gets a device location through the fused location provider and hands it to the listener. start
 * lazily creates the client and request, then either opens the permission screen or asks whether
 * location is available. If it is reported unavailable, the last known fix is tried, with live
 * updates as the fallback when that fix is null; otherwise live updates are requested at once. The
 * callback forwards the newest result and unregisters itself, and also reports and stops when
 * availability is lost. stop relies on start having created the client first.
 */
package com.zenrelio.keyboard.location;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationFinder extends LocationTrackerBase {

    private FusedLocationProviderClient fusedClient;
    private LocationRequest locationRequest;

    public LocationFinder(Context context, LocationListener locationListener) {
        super(context, locationListener);
    }

    private com.google.android.gms.location.LocationCallback locationCallback = new com.google.android.gms.location.LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {

            // A result may batch several fixes; only the most recent is reported, and updates stop
            // right after, so normally one location reaches the listener.
            final Location lastLocation = locationResult.getLastLocation();
            listener.onLocation(lastLocation);
            stop();
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            if (locationAvailability == null)
                return;
            if (!locationAvailability.isLocationAvailable()) {
                listener.onUnavailable();
                stop();
            }
        }
    };

    public void start() {
        if (fusedClient == null)
            fusedClient = LocationServices.getFusedLocationProviderClient(context);

        if (locationRequest == null)
            configure();

        // Nothing here resumes after the permission screen, so start has to be called again once
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else
            fusedClient.getLocationAvailability()
                    .addOnSuccessListener(this::requestUpdatesIfAvailable);

    }

    private void requestUpdatesIfAvailable(LocationAvailability locationAvailability) {
        // A null availability is treated the same as unavailable and goes to the cached last
        // location.
        if (locationAvailability == null || !locationAvailability.isLocationAvailable())
            fusedClient.getLastLocation().addOnSuccessListener(this::handleLocation);
        else
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    private void handleLocation(Location location) {
        if (location != null) {
            // No updates were requested on this path, so there is nothing to remove and stop is
            // not called.
            listener.onLocation(location);
        } else {
            // Task success listeners run on the main thread, so Looper.myLooper() here delivers
            // updates on the main looper.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    public void stop() {
        fusedClient.removeLocationUpdates(locationCallback);
    }

    @Override
    protected void configure() {
        locationRequest = new LocationRequest();
        // Intervals are in milliseconds: updates about every 5 s, and never faster than every 1 s.
        // Updates stop after the first result, so mostly only the first delivery matters.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }
}
