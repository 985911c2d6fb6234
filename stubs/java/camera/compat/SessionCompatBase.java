/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureSessionCompatBaseImpl (camera-camera2 internal),
 * which DispatchHandler built under a merged project name; no registry serves CameraX.
 */
package camera.compat;

import android.hardware.camera2.CameraCaptureSession;

/** Wraps a capture session with the parameters its calls need. */
public class SessionCompatBase {
    public final CameraCaptureSession captureSession;
    public final Object params;

    /**
     * This only holds the two values; the library's class also submits capture requests through
     * the session.
     */
    public SessionCompatBase(CameraCaptureSession captureSession, Object params) {
        this.captureSession = captureSession;
        this.params = params;
    }
}
