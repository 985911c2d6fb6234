/*
 * Stand-in (stubs/java) for CameraX's internal surface-output listener, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 24) uses it, and no feature runs through it.
 */
package imageprocessing;

/** Listens for the end of a surface request. */
public class SurfaceRequestListener {
}
