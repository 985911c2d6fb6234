/*
 * Stand-in (stubs/java) for CameraX's SurfaceRequest, which no registry serves; the merged CameraX
 * code in DispatchRunnable (kinds 24 and 27) names it so, and no job runs through it.
 */
package k0;

/** A request for a surface; e() runs once the request is done. */
public class i0_2 {
    /** Called back when the requested surface is released. */
    public void e(Object listener) {
    }
}
