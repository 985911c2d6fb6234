/*
 * Stand-in (stubs/java) for CameraX's internal SettableImageProxy, which no registry serves; the
 * merged CameraX code in DispatchRunnable (kinds 19 and 21) uses it, and no feature runs through
 * it.
 */
package imageprocessing;

import android.util.Size;

/** An image with its size and info replaced. */
public class SettableImageProxy {
    /**
     * Only held here; CameraX's SettableImageProxy is itself an image proxy that forwards to
     * image.
     */
    public final ImageProxy image;
    public final Size size;
    public final ImageInfo info;

    public SettableImageProxy(ImageProxy image, Size size, ImageInfo info) {
        this.image = image;
        this.size = size;
        this.info = info;
    }
}
