/*
 * Tests RemoteConfigManager on its own under a plain Application. After init, with Firebase set up
 * by its init provider, the config must hold the app's built-in defaults and a repeating refresh
 * alarm must be scheduled.
 */
package com.zenrelio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// A plain Application: this part runs on its own, without the app's start-up (RedrawApplication).
@Config(application = Application.class)
public class RemoteConfigManagerTest {


    @Test
    public void startsFromTheInAppDefaultsAndSchedulesARefresh() {
        Application app = RuntimeEnvironment.getApplication();
        // Android installs the manifest's providers before the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        RemoteConfigManager.init(app);
        // Idling runs whatever init posted, so the config and the alarm are in place before they
        // are read.
        ShadowLooper.idleMainLooper();

        RemoteConfigManager.RemoteConfig config = RemoteConfigManager.getInstance().getConfig();
        assertEquals("2.1.72", config.latestAppVersion);
        // 1440 minutes is 24 hours between update dialogs.
        assertEquals(1440, config.updateDialogIntervalMinutes);
        assertFalse(config.updateDialogEnabled);

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm refresh = alarms.getNextScheduledAlarm();
        assertNotNull(refresh);
        // 12 * 60 * 60 * 1000 is 43,200,000 ms, that is twelve hours; the refresh alarm must
        // repeat at exactly that interval.
        assertEquals(12 * 60 * 60 * 1000L, refresh.getIntervalMs());
    }
}
