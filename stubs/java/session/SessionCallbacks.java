/*
 * Stand-in (stubs/java) for CameraX's internal ApiCompat helpers, which no registry serves; only
 * the merged CameraX code in BackgroundTask (kind 8) uses it, and no job runs through it.
 */
package session;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

/** Calls session callbacks the platform added in later API levels. */
public final class SessionCallbacks {
    private SessionCallbacks() {
    }

    /** Tells the callback that the surface of the session has been prepared. */
    public static void onSurfacePrepared(CameraCaptureSession.StateCallback callback,
            CameraCaptureSession session, Surface surface) {
        callback.onSurfacePrepared(session, surface);
    }
}
