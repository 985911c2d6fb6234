/*
 * Stand-in (stubs/java) for CameraX's MutableOptionsBundle (CameraX camera-camera2 internal), under
 * the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.core;

import java.util.LinkedHashMap;

/** Capture options that can still be changed. */
public final class MutableOptions extends Options {
    private MutableOptions() {
        // Keeps insertion order, while CameraX's options bundle keeps its options sorted by id.
        super(new LinkedHashMap<>());
    }

    public static MutableOptions create() {
        return new MutableOptions();
    }

    /** Sets option to value. */
    public void insert(Object option, Object value) {
        values.put(option, value);
    }
}
