/*
 * Stand-in (stubs/java) for CameraX's internal surface-output listener, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 24) names it so, and no job runs through it.
 */
package i0;

/** Listens for the end of a surface request. */
public class o0_2 {
}
