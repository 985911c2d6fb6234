/*
 * Stand-in (stubs/java) for CameraX's DeferrableSurface (CameraX camera-camera2 internal), under
 * the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.core;

/** A surface that is handed to the camera later, and closed when no longer needed. */
public class DeferrableSurface {
    public boolean closed;

    public void close() {
        // Only sets a flag, while CameraX's close also completes the termination future once the
        // surface is unused.
        closed = true;
    }
}
