package com.zenrelio.keyboard.testing;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Idles the main looper until a condition holds: the back end, Parse and Room answer on other threads. */
public final class Waiting {

    private Waiting() {
    }

    public static void await(BooleanSupplier condition) {
        // Fails after 30 s; a condition that is already true returns without idling.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs due main-looper tasks, advancing its clock 50 ms, then lets other threads run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
