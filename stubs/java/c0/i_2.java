/*
 * Stand-in (stubs/java) for CameraX's internal CameraCaptureCallbackSet, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 11) names it so, and no job runs through it.
 */
package c0;

import android.util.ArrayMap;

import java.util.HashSet;

/** The capture callbacks (b, a HashSet) and the executor of each (c, an ArrayMap). */
public class i_2 {
    public final Object b = new HashSet<>();
    public final Object c = new ArrayMap<>();
}
