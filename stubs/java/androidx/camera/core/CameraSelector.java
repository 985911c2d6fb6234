/*
 * Stand-in (stubs/java) for CameraX's CameraSelector, which no registry here serves.
 */
package androidx.camera.core;

/** Chooses the camera to bind to. */
public final class CameraSelector {
    /** The back camera. */
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    /**
     * Holds no lens filter here; CameraX's selectors pick cameras by lens facing.
     */
    private CameraSelector() {
    }
}
