/*
 * Stand-in (stubs/java) for CameraX's internal SettableImageProxy, which no registry serves; the
 * merged CameraX code in DispatchRunnable (kinds 19 and 21) names it so, and no job runs through
 * it.
 */
package i0;

import android.util.Size;

/** An image with its size and info replaced. */
public class a1_2 {
    public final k0_2 image;
    public final Size size;
    public final j0_2 info;

    public a1_2(k0_2 image, Size size, j0_2 info) {
        this.image = image;
        this.size = size;
        this.info = info;
    }
}
