/*
 * Stand-in (stubs/java) for CameraX's CaptureConfig (CameraX camera-camera2 internal), under the
 * name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.core;

import java.util.ArrayList;
import java.util.List;

/** One capture request's template, surfaces and options. */
public final class CaptureConfig {
    public final int templateType;
    public final List<DeferrableSurface> surfaces;
    public final Options options;

    public CaptureConfig(int templateType, List<DeferrableSurface> surfaces, Options options) {
        this.templateType = templateType;
        // A mutable copy, while CameraX's getSurfaces() gives an unmodifiable list.
        this.surfaces = new ArrayList<>(surfaces);
        this.options = options;
    }
}
