/*
 * Stand-in (stubs/java) for CameraX's ImageProxy, which no registry here serves.
 */
package androidx.camera.core;

/** A captured image, to be closed when done with. */
public interface ImageProxy extends AutoCloseable {
    /** Releases the image. */
    @Override
    void close();
}
