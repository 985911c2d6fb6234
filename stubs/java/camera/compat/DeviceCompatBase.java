/*
 * Stand-in (stubs/java) for CameraX's CameraDeviceCompatBaseImpl (camera-camera2 internal), under
 * the name DispatchHandler imports; no registry serves CameraX.
 */
package camera.compat;

import android.hardware.camera2.CameraDevice;

/** Wraps a camera device with the parameters its calls need. */
public class DeviceCompatBase {
    public final CameraDevice cameraDevice;
    public final Object params;

    /**
     * This only holds the two values; the library's class also creates capture sessions with them.
     */
    public DeviceCompatBase(CameraDevice cameraDevice, Object params) {
        this.cameraDevice = cameraDevice;
        this.params = params;
    }
}
