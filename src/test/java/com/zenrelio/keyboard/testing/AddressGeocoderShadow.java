package com.zenrelio.keyboard.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's ShadowGeocoder keeps the addresses per Geocoder, and the keyboard makes its own Geocoder:
 * here the addresses a test sets are those of every Geocoder, as a device's geocoding service answers each one.
 */
@Implements(Geocoder.class)
public class AddressGeocoderShadow {

    /**
     * Shared by every Geocoder. reset() empties it between tests.
     */
    private static List<Address> addresses = new ArrayList<>();

    public static void setFromLocation(List<Address> list) {
        // A copy, so later changes to the caller's list do not reach the geocoder.
        addresses = new ArrayList<>(list);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // At most maxResults addresses, as a new list: 3 set with maxResults 1 gives only the
        // first.
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    @Resetter
    public static void reset() {
        addresses = new ArrayList<>();
    }
}
