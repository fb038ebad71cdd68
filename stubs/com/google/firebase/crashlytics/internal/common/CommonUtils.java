/*
 * Stand-in for the Firebase Crashlytics internal utilities (Crashlytics isn't served here): only the
 * rooted-device check that the setup screen relies on, doing the check itself.
 */
package com.google.firebase.crashlytics.internal.common;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CommonUtils {

    /** Where an `su` binary or the Superuser app are found on rooted devices. */
    private static final String[] ROOT_FILES = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
            "/system/app/Superuser.apk",
    };

    /**
     * Whether the device is rooted: a build signed with test keys (emulator images always are, so they
     * are not counted for that), or an `su` binary / the Superuser app on one of the usual paths.
     */
    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        if (!isEmulator() && tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmulator() {
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        return product.contains("sdk") || hardware.contains("goldfish") || hardware.contains("ranchu");
    }
}
