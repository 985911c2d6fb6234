/*
 * Stand-in (stubs/java) for CameraX's internal SurfaceOutput, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kind 25) uses it, and no feature runs through it.
 */
package imageprocessing;

/** An output surface of a processor. */
public class SurfaceOutput {
}
