/*
 * Stand-in (stubs/java) for CameraX's internal SurfaceOutput consumer, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 25) uses it, and no feature runs through it.
 */
package imageprocessing;

/** Receives surface outputs (the stand-in keeps the last one). */
public class SurfaceOutputConsumer {
    public SurfaceOutput last;

    public void d(SurfaceOutput output) {
        last = output;
    }
}
