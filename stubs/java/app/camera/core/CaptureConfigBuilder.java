/*
 * Stand-in (stubs/java) for CameraX's CaptureConfig.Builder (CameraX camera-camera2 internal),
 * under the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Builds a CaptureConfig; later options replace earlier ones of the same key. */
public final class CaptureConfigBuilder {
    public int templateType = -1;
    public final Set<DeferrableSurface> surfaces = new HashSet<>();
    private final MutableOptions options = MutableOptions.create();

    public void addOptions(Options more) {
        // Plain replacement per key; CameraX's builder merges MultiValueSet values instead of
        // replacing them.
        options.values.putAll(more.values);
    }

    public CaptureConfig build() {
        return new CaptureConfig(templateType, new ArrayList<>(surfaces), Options.from(options));
    }
}
