/*
 * Stand-in (stubs/java) for CameraX's internal image-processor queue, which no registry serves; the
 * merged CameraX code in DispatchRunnable (kind 21) uses it, and no feature runs through it.
 */
package imageprocessing;

import java.util.ArrayDeque;

/** Queues images for processing: e takes them. */
public class ImageProcessorQueue {
    public final Queue e = new Queue();

    /** The images waiting for processing. */
    public static class Queue {
        public final ArrayDeque<SettableImageProxy> images = new ArrayDeque<>();

        /** Adds an image to the queue. */
        public synchronized void h(SettableImageProxy image) {
            images.add(image);
        }
    }
}
