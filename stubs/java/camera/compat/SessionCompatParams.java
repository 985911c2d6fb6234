/*
 * Stand-in (stubs/java) for CameraX's
 * CameraCaptureSessionCompatBaseImpl.CameraCaptureSessionCompatParamsApi21 (camera-camera2
 * internal), under the name DispatchHandler imports; no registry serves CameraX.
 */
package camera.compat;

import android.os.Handler;

/** The handler capture-session callbacks are delivered through before API 28. */
public final class SessionCompatParams {
    public final Handler handler;

    public SessionCompatParams(Handler handler) {
        this.handler = handler;
    }
}
