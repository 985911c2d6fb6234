/*
 * Stand-in (stubs/java) for CameraX's internal capture-processor pipeline, which no registry
 * serves; the merged CameraX code in DispatchRunnable (kind 19) uses it, and no feature runs
 * through it.
 */
package imageprocessing;

import camera2.SettableImageProxyBundle;

/**
 * Hands each image to the post-processor: h is the lock, i whether it is closed, g the info of
 * the next image, j whether an image is being processed, b the processor.
 */
public class CaptureProcessorPipeline {
    public final Object h = new Object();
    public boolean i;
    public ImageInfo g;
    public boolean j;
    public Processor b;

    /** Asks for the next image (the stand-in has no image source). */
    public void e() {
    }

    /** Post-processes one bundle of images. */
    public interface Processor {
        void b(SettableImageProxyBundle bundle);
    }
}
