/*
 * Stand-in (stubs/java) for CameraX's internal SurfaceOutput consumer, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 25) names it so, and no job runs through it.
 */
package i0;

/** Receives surface outputs (the stand-in keeps the last one). */
public class r0_2 {
    public h1_2 last;

    public void d(h1_2 output) {
        last = output;
    }
}
