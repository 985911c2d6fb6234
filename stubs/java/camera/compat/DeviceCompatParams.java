/*
 * Stand-in (stubs/java) for CameraX's CameraDeviceCompatBaseImpl.CameraDeviceCompatParamsApi21
 * (camera-camera2 internal), under the name DispatchHandler imports; no registry serves CameraX.
 */
package camera.compat;

import android.os.Handler;

/** The handler camera-device callbacks are delivered through before API 28. */
public final class DeviceCompatParams {
    public final Handler handler;

    public DeviceCompatParams(Handler handler) {
        this.handler = handler;
    }
}
