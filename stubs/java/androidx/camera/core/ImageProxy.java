/*
 * Stand-in (stubs/java) for CameraX's ImageProxy, which no registry here serves.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

/** A captured image, to be closed when done with. */
public interface ImageProxy extends AutoCloseable {
    /** Releases the image. */
    @Override
    void close();

    /** Returns the image's planes; a JPEG image has one, holding the JPEG bytes. */
    PlaneProxy[] getPlanes();

    /** One plane of an image. */
    interface PlaneProxy {
        /** Returns the plane's pixel data (for JPEG, the whole file). */
        ByteBuffer getBuffer();
    }
}
