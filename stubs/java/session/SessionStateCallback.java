/*
 * Stand-in (stubs/java) for CameraX's internal SynchronizedCaptureSession state-callback adapter,
 * which no registry serves; only the merged CameraX code in BackgroundTask (kind 8) uses it, and
 * no job runs through it.
 */
package session;

import android.hardware.camera2.CameraCaptureSession;

/** Wraps the platform session callback that the session's events are forwarded to. */
public class SessionStateCallback {
    /**
     * Only held: no method here forwards session events to it, unlike CameraX's adapter.
     */
    public final CameraCaptureSession.StateCallback callback;

    public SessionStateCallback(CameraCaptureSession.StateCallback callback) {
        this.callback = callback;
    }
}
