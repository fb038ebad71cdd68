package com.zenrelio.keyboard.tracking;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Answers whether the "1 GB" promotion can be had on this device.
 * The promotion's token is issued for the device's advertising ID (PromoOneGBActivity), and the advertising ID is
 * kept by the Google Play services app: without that app no token can be issued, so the promotion is unavailable.
 * Before {@link #init(Context)} nothing is known and the promotion reads as unavailable.
 */
public class EventTracker {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final EventTracker INSTANCE = new EventTracker();

    private volatile Context context;

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    private EventTracker() {
    }

    public boolean isPromoUnavailable() {
        Context appContext = context;
        if (appContext == null) {
            return true;
        }
        try {
            appContext.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
