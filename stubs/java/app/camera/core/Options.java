/*
 * Stand-in (stubs/java) for CameraX's OptionsBundle (CameraX camera-camera2 internal), under the
 * name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable copy of capture options. */
public class Options {
    /**
     * Public and mutable, so this copy can still be changed, unlike CameraX's OptionsBundle.
     */
    public final Map<Object, Object> values;

    protected Options(Map<Object, Object> values) {
        this.values = values;
    }

    /** A copy of options as they are now. */
    public static Options from(MutableOptions options) {
        return new Options(new LinkedHashMap<>(options.values));
    }
}
