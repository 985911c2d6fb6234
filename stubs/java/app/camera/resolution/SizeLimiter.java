/*
 * Stand-in (stubs/java) for CameraX's CompareSizesByArea comparator (CameraX camera-camera2
 * internal), under the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.resolution;

import android.util.Size;

import java.util.Comparator;

/** Orders sizes by area, smallest first, or largest first when reversed. */
public final class SizeLimiter implements Comparator<Size> {
    private final boolean reversed;

    public SizeLimiter(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public int compare(Size a, Size b) {
        int order = Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
        return reversed ? -order : order;
    }
}
