package com.solrorel.me;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;
import org.robolectric.shadows.ShadowChoreographer;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in on a free port, started once; the app's host settings (app.host, aws.host) point at it. */
public final class TestBackend {
    private static Backend backend;

    public static synchronized Backend get() throws IOException {
        // Synchronized, so the server is started once per JVM. Port 0 lets the system choose a
        // free port.
        if (backend == null) {
            backend = new Backend().start(0);
            // Set after start so the host includes the chosen port. It must be set before the app
            // reads these properties.
            System.setProperty("app.host", backend.host());
            System.setProperty("aws.host", backend.host());
        }
        return backend;
    }

    /** Runs the main looper until the condition holds (replies are handed to the main thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A real-time limit of 10 s. fail throws AssertionError, which ends the wait.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (ShadowChoreographer.isPaused()) {
                // The display's frames are held (an endless animation is on screen): the looper's
                // clock runs on with the real one, so the screen still lays out and draws.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Gives network threads time to answer between rounds of the looper.
            Thread.sleep(10);
        }
    }
}
