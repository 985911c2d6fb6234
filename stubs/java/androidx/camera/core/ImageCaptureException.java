/*
 * Stand-in (stubs/java) for CameraX's ImageCaptureException, which no registry here serves.
 */
package androidx.camera.core;

/** A picture could not be taken or saved. */
public class ImageCaptureException extends Exception {
    /** An error of one of ImageCapture's error kinds, with its message and cause. */
    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        // The error kind is dropped here; CameraX keeps it for getImageCaptureError.
        super(message, cause);
    }
}
