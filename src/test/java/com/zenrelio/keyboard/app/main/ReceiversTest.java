package com.zenrelio.keyboard.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.RemoteConfigManager;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app's broadcast receivers, reached by the broadcasts the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootResetsTheTimeDifference() {
        AppPreferences.getInstance().setTimeDifference(5000L);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();

        assertEquals(0L, AppPreferences.getInstance().readTimeDifference());
    }

    @Test
    public void gamesSignOutWaitsUntilBackOnline() {
        AppPreferences.getInstance().setGoogleAccountName("Ada");
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        GoogleApiHelper.getInstance().signOutGamesApi();
        assertTrue(AppPreferences.getInstance().shouldSignOut());
        ComponentName receiver = new ComponentName(app, ConnectivityChangeReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        connectivity.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertFalse(AppPreferences.getInstance().shouldSignOut());
        assertNull(AppPreferences.getInstance().getGoogleAccountName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void refreshAlarmFetchesTheRemoteConfig() {
        FirebaseRemoteConfig.setServerValue("s_latest_app_version", "9.9.9");

        app.sendBroadcast(new Intent(app, RemoteConfigManager.AlarmBroadcastReceiver.class));
        ShadowLooper.idleMainLooper();

        assertEquals("9.9.9", RemoteConfigManager.getInstance().getConfig().latestAppVersion);
    }
}
