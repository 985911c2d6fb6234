/*
 * Stand-in (stubs/java) for CameraX's ImageProxyBundle, which no registry serves; only the merged
 * CameraX code in app.codec.util.Payload implements it, and no feature runs through it.
 */
package camera;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/** A bundle of images by capture id: the future of each image, and the capture ids. */
public interface ImageProxyBundle {
    ListenableFuture getImageProxy(int captureId);

    List getCaptureIds();
}
