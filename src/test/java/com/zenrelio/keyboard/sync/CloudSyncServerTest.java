package com.zenrelio.keyboard.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The app's Parse jobs against the running parse-server (stubs/parse-server, started by .ci/run). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncServerTest {

    /** Waits for the Parse client's own executors, running the main-thread callbacks meanwhile. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no answer from the Parse server in 20 s");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void setupWithoutGoogleLogsInAnonymously() throws Exception {
        CloudSync.getInstance().logInAnonymously();

        await(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null);
        ParseUser user = ParseUser.getCurrentUser();
        assertTrue(ParseAnonymousUtils.isLinked(user));
        assertNotNull(user.getSessionToken());
    }

    @Test
    public void second() throws Exception {
        CloudSync.getInstance().logInAnonymously();
        await(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null);
    }
}
