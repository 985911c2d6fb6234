/*
 * Gives the tests one bounded wait for work the app does on other threads. Each pass runs the main
 * looper's queued tasks before checking the condition, so results that a background thread posts
 * back to the main thread become visible to it.
 */
package ai.norsatix.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The tests' one bounded wait for what the app does on other threads (network, audio). */
public final class Await {
    private Await() {
    }

    /** Idles the main looper until the condition holds; fails after 20 s (the machine may be shared). */
    public static void until(BooleanSupplier condition) {
        until("timed out", condition);
    }

    /** The same, failing with message. */
    public static void until(String message, BooleanSupplier condition) {
        // The deadline is fixed once per call, so a condition that keeps failing ends the test
        // after 20 s at most.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // pass still succeeds. A thread interrupt during the 20 ms pause turns into a test
            // failure.
            assertTrue(message, System.nanoTime() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
