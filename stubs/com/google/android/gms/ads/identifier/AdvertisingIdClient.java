// Stand-in for the Google advertising ID client (com.google.android.gms:play-services-ads-identifier). The
// advertising ID is kept by the Play services app, which the build and its Robolectric host do not have, so, as the
// real client does on a device without Play services, no advertising ID is available: the call fails with
// GooglePlayServicesNotAvailableException (ConnectionResult.SERVICE_MISSING), unless a test set one with
// setAdvertisingId.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    private static volatile String advertisingId;

    private AdvertisingIdClient() {
    }

    public static void setAdvertisingId(String id) {
        advertisingId = id;
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (advertisingId != null) {
            return new Info(advertisingId);
        }
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
