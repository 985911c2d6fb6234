/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureFailure, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kind 14) uses it, and no feature runs through it.
 */
package camera;

/** A failed capture. */
public class CameraCaptureFailure {
}
