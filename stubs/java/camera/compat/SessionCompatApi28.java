/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureSessionCompatApi28Impl (camera-camera2
 * internal), under the name DispatchHandler imports; no registry serves CameraX.
 */
package camera.compat;

import android.hardware.camera2.CameraCaptureSession;

/** The capture-session wrapper from API 28 on, where no handler is needed. */
public final class SessionCompatApi28 extends SessionCompatBase {
    /**
     * Only the constructor is here; the library's class also submits burst and repeating requests
     * with an executor.
     */
    public SessionCompatApi28(CameraCaptureSession captureSession, Object params) {
        super(captureSession, params);
    }
}
