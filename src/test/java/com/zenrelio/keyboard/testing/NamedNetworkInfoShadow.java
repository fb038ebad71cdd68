package com.zenrelio.keyboard.testing;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Robolectric's network infos have no type name, which Android always gives ("WIFI", "MOBILE");
 * the app's connectivity check reads it. This names the type as the platform does.
 */
@Implements(NetworkInfo.class)
public class NamedNetworkInfoShadow extends ShadowNetworkInfo {

    @Implementation
    protected String getTypeName() {
        // Every type but TYPE_WIFI, including ethernet and Bluetooth, is named MOBILE here.
        return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
