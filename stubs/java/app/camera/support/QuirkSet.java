/*
 * Stand-in (stubs/java) for CameraX's Quirks set (CameraX camera-camera2 internal), under the name
 * the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.support;

import java.util.ArrayList;
import java.util.List;

/** A set of quirk objects, looked up by class. */
public class QuirkSet {
    private final List<Object> quirks;

    public QuirkSet(List<Object> quirks) {
        this.quirks = new ArrayList<>(quirks);
    }

    /** True when a quirk of type quirkClass (or a subclass) is in the set. */
    public boolean contains(Class<?> quirkClass) {
        return get(quirkClass) != null;
    }

    /** The first quirk of type quirkClass, or null. */
    public Object get(Class<?> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}
