/*
 * Stand-in (stubs/java) for CameraX's CameraCharacteristicsCompat (camera-camera2 internal), under
 * the name DispatchHandler imports; no registry serves CameraX.
 */
package camera.compat;

import android.hardware.camera2.CameraCharacteristics;

/** Reads values of one camera's characteristics. */
public final class CharacteristicsCompat {
    private final CameraCharacteristics characteristics;

    public CharacteristicsCompat(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /** Returns the camera's value for key, or null when the camera has none. */
    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
