/*
 * Stand-in (stubs/java) for CameraX's internal SurfaceProcessor, which no registry serves; the
 * merged CameraX code in DispatchRunnable (kinds 26 and 27) names it so, and no job runs through
 * it.
 */
package i0;

/** Processes surfaces; d() releases it. */
public class v0_2 {
    public boolean released;

    public void d() {
        released = true;
    }
}
