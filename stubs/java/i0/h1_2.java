/*
 * Stand-in (stubs/java) for CameraX's internal SurfaceOutput, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kind 25) names it so, and no job runs through it.
 */
package i0;

/** An output surface of a processor. */
public class h1_2 {
}
