/*
 * Stand-in (stubs/java) for CameraX's internal CameraCaptureCallbackSet, which no registry serves;
 * the merged CameraX code in BackgroundTask (kind 7) and DispatchRunnable (kind 11) use it, and no
 * feature runs through it.
 */
package camera;

import android.util.ArrayMap;

import java.util.HashSet;

/** The registered capture callbacks (a HashSet) and the executor of each (an ArrayMap). */
public class ListenerRegistry {
    public final Object listeners = new HashSet<>();
    public final Object executors = new ArrayMap<>();
}
