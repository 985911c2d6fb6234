/*
 * Stand-in (stubs/java) for CameraX's internal image-processor queue, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 21) names it so, and no job runs through it.
 */
package i0;

import java.util.ArrayDeque;

/** Queues images for processing: e takes them. */
public class f0_2 {
    public final Queue e = new Queue();

    /** The images waiting for processing. */
    public static class Queue {
        public final ArrayDeque<a1_2> images = new ArrayDeque<>();

        /** Adds an image to the queue. */
        public synchronized void h(a1_2 image) {
            images.add(image);
        }
    }
}
