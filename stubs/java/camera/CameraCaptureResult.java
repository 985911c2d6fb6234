/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureResult, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kind 13) uses it, and no feature runs through it.
 */
package camera;

/** The result of a capture. */
public interface CameraCaptureResult {
}
