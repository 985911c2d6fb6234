/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureCallback, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kinds 11, 13, 14) uses it, and no feature runs through it.
 */
package camera;

/** A callback for capture results; each event is ignored unless overridden. */
public abstract class CameraCaptureCallback {
    /** A capture completed. */
    public void b(CameraCaptureResult result) {
    }

    /** A capture failed. */
    public void c(CameraCaptureFailure failure) {
    }
}
