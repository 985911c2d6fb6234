/*
 * Stand-in (stubs/java) for CameraX's SurfaceRequest, which no registry serves; the merged CameraX
 * code in DispatchRunnable (kinds 24 and 27) uses it, and no feature runs through it.
 */
package camera;

/** A request for a surface; e() runs once the request is done. */
public class SurfaceRequest {
    /** Called back when the requested surface is released. */
    public void e(Object listener) {
    }
}
