/*
 * Stand-in (stubs/java) for CameraX's internal SurfaceProcessor, which no registry serves; the
 * merged CameraX code in DispatchRunnable (kinds 26 and 27) uses it, and no feature runs through
 * it.
 */
package imageprocessing;

/** Processes surfaces; d() releases it. */
public class SurfaceProcessor {
    public boolean released;

    public void d() {
        released = true;
    }
}
