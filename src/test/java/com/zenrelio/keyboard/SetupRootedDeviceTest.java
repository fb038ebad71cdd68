/*
 * Shows that setup refuses to run when the build tags read "test-keys": a "Rooted device" alert
 * appears, and its positive button finishes the activity and kills the process.
 */
package com.zenrelio.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SetupRootedDeviceTest {

    @Test
    public void onARootedDeviceSetupWarnsAndCloses() {
        // Set before the activity is built, because the warning is expected as soon as setup
        // starts.
        ShadowBuild.setTags("test-keys");
        SimpleSetupActivity setup = Robolectric.buildActivity(SimpleSetupActivity.class).setup().get();

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rooted device", shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(setup.isFinishing());
        // ShadowProcess only records the kill, so the test process keeps running and can check it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
