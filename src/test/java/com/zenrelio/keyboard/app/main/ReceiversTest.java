/*
 * Robolectric tests that send two broadcasts through the application and check what their
 * receivers leave behind. A boot-completed broadcast must reset the stored time difference to
 * zero. An explicit broadcast to the remote-config alarm receiver must bring the server's latest
 * app version into the config. Each test idles the main looper after sending, so the receivers run
 * before the assertion.
 */
package com.zenrelio.keyboard.app.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's broadcast receivers, reached by the broadcasts the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootResetsTheTimeDifference() {
        // A nonzero value first, so a reset to 0 can be seen.
        AppPreferences.getInstance().setTimeDifference(5000L);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(0L, AppPreferences.getInstance().readTimeDifference());
    }

    @Test
    public void refreshAlarmFetchesTheRemoteConfig() {
        // The server holds this value before the alarm fires, so the assertion passes only if the
        // receiver's fetch reaches it.
        FirebaseRemoteConfig.setServerValue("s_latest_app_version", "9.9.9");

        app.sendBroadcast(new Intent(app, RemoteConfigManager.AlarmBroadcastReceiver.class));
        ShadowLooper.idleMainLooper();

        assertEquals("9.9.9", RemoteConfigManager.getInstance().getConfig().latestAppVersion);
    }
}
