/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureResult, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kind 13) names it so, and no job runs through it.
 */
package k0;

/** The result of a capture. */
public interface n_2 {
}
