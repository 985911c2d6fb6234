/*
 * Stand-in (stubs/java) for CameraX's DeviceQuirks (camera-camera2 internal), under the name
 * DispatchHandler imports; no registry serves CameraX.
 */
package camera.quirks;

import java.util.Collections;
import java.util.Map;

/** The quirks of this device, by quirk class. */
public final class DeviceQuirks {
    /** The stand-in camera runs on no device with a known quirk, so the map is empty. */
    public static final Map<Class<?>, Object> QUIRKS = Collections.emptyMap();

    private DeviceQuirks() {
    }
}
