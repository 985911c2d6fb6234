/*
 * Stand-in (stubs/java) for CameraX's internal Logger, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kinds 19 and 22, default) names it so, and no feature runs
 * through it.
 */
package androidx.camera.core;

import android.util.Log;

/** Logging with CameraX's tags. */
public final class Logger {
    private Logger() {
    }

    /** Logs a warning. */
    public static void w(String tag, String message) {
        // Logs every warning here; CameraX's Logger first checks its minimum log level.
        Log.w(tag, message);
    }
}
