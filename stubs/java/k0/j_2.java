/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureFailure, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kind 14) names it so, and no job runs through it.
 */
package k0;

/** A failed capture. */
public class j_2 {
}
