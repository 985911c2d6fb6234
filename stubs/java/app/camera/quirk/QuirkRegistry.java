/*
 * Stand-in (stubs/java) for CameraX's DeviceQuirks registry (CameraX camera-camera2 internal),
 * under the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.quirk;

import app.camera.support.QuirkSet;

import java.util.Collections;

/** The quirks of this device. */
public final class QuirkRegistry {
    /** The stand-in camera runs on no device with a known quirk, so the set is empty. */
    public static final QuirkSet QUIRKS = new QuirkSet(Collections.emptyList());

    private QuirkRegistry() {
    }
}
