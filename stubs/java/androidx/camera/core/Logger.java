/*
 * Stand-in (stubs/java) for CameraX's internal Logger, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kinds 19 and 22, default) names it so, and no job runs through
 * it.
 */
package k8;

import android.util.Log;

/** Logging with CameraX's tags. */
public final class e_2 {
    private e_2() {
    }

    /** Logs a warning. */
    public static void j(String tag, String message) {
        Log.w(tag, message);
    }
}
