/*
 * Stand-in (stubs/java) for CameraX's internal SettableImageProxyBundle, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 19) and app.codec.util.Payload use it, and
 * no feature runs through it.
 */
package camera2;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one capture bundle, keyed by tag and capture stage, with the completers waiting
 * for an image (a SparseArray by capture id) and the lock that guards them.
 */
public class SettableImageProxyBundle {
    public final Object lock = new Object();
    public final Object completers = new SparseArray<Object>();
    public final String tagBundleKey;
    public final List<Integer> captureIds;
    public final List<Object> images = new ArrayList<>();

    public SettableImageProxyBundle(String tagBundleKey, List<Integer> captureIds) {
        this.tagBundleKey = tagBundleKey;
        this.captureIds = captureIds;
    }

    /** Adds an image to the bundle. */
    public void b(Object imageProxy) {
        synchronized (lock) {
            // This only appends the image. The library's bundle also checks the image's capture id
            // against its ids and completes the completer waiting for that id, which never happens
            // here.
            images.add(imageProxy);
        }
    }
}
