/*
 * Stand-in (stubs/java) for CameraX's CameraDeviceCompatApi28Impl (camera-camera2 internal), under
 * the name DispatchHandler imports; no registry serves CameraX.
 */
package camera.compat;

import android.hardware.camera2.CameraDevice;

/** The camera-device wrapper from API 28 on, where no handler is needed. */
public final class DeviceCompatApi28 extends DeviceCompatBase {
    /**
     * Only the constructor is here; the library's class also opens capture sessions from a
     * SessionConfiguration.
     */
    public DeviceCompatApi28(CameraDevice cameraDevice, Object params) {
        super(cameraDevice, params);
    }
}
