// Stand-in for Play services' fused location client (com.google.android.gms:play-services-location), which needs the
// Play services app: it answers from Android's LocationManager (the GPS and network providers). Location is available
// while one of them is enabled; the last location is the newer of theirs; updates come from the GPS provider for high
// accuracy (the network one when GPS is off or for other priorities); a disabled provider (also one disabled when
// asked, as LocationManager tells at once) reports "unavailable".
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationAvailability> getLocationAvailability() {
        boolean available = false;
        for (String provider : PROVIDERS) {
            available |= manager.isProviderEnabled(provider);
        }
        return Tasks.forResult(new LocationAvailability(available));
    }

    public Task<Location> getLastLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return Tasks.forResult(last);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onProviderDisabled(@NonNull String disabled) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        listeners.put(callback, listener);
        manager.requestLocationUpdates(provider, request.interval, 0f, listener,
                looper != null ? looper : Looper.myLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
