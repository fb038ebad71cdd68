package com.zenrelio.keyboard.testing;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM host has no native libraries and Robolectric's application has no native library folder, which
 * Fresco's SoLoader lists at start-up: here it starts in its own test mode, as its makers provide for hosts
 * without native code.
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class JvmSoLoaderShadow {

    @Implementation
    public static void init(Context context, int flags) {
        // Replaces init entirely: context and flags are unused, and no library folder is listed.
        SoLoader.setInTestMode();
    }
}
