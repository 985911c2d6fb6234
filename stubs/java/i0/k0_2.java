/*
 * Stand-in (stubs/java) for CameraX's ImageProxy, which no registry serves; the merged CameraX
 * code in DispatchRunnable (kind 19) and app.codec.util.Payload name it so, and no job runs
 * through it.
 */
package i0;

/** An image from the camera: c() is its width, a() its height and k() its info. */
public interface k0_2 {
    int c();

    int a();

    j0_2 k();
}
