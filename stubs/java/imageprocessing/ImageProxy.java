/*
 * Stand-in (stubs/java) for CameraX's ImageProxy, which no registry serves; the merged CameraX
 * code in DispatchRunnable (kind 19) and app.codec.util.Payload use it, and no feature runs
 * through it.
 */
package imageprocessing;

/** An image from the camera: its width, height and info. */
public interface ImageProxy {
    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();
}
