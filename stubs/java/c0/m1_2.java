/*
 * Stand-in (stubs/java) for CameraX's internal SettableImageProxyBundle, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 19) and app.codec.util.Payload name it so, and
 * no job runs through it.
 */
package c0;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one capture bundle, keyed by tag and capture stage: b is the lock, c the
 * completers waiting for an image (a SparseArray by capture id).
 */
public class m1_2 {
    public final Object b = new Object();
    public final Object c = new SparseArray<Object>();
    public final String tagBundleKey;
    public final List<Integer> captureIds;
    public final List<Object> images = new ArrayList<>();

    public m1_2(String tagBundleKey, List<Integer> captureIds) {
        this.tagBundleKey = tagBundleKey;
        this.captureIds = captureIds;
    }

    /** Adds an image to the bundle. */
    public void b(Object imageProxy) {
        synchronized (b) {
            images.add(imageProxy);
        }
    }
}
