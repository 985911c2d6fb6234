/*
 * Stand-in (stubs/java) for CameraX's ImageProxy, which no registry serves; the merged CameraX
 * code in DispatchRunnable (kind 19) and app.codec.util.Payload use it, and no feature runs
 * through it.
 */
package imageprocessing;

/** An image from the camera: c() is its width, a() its height and k() its info. */
public interface ImageProxy {
    int c();

    int a();

    ImageInfo k();
}
