/*
 * Stand-in (stubs/java) for CameraX's internal CaptureResultListener, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 15) names it so, and no job runs through it.
 */
package c0;

import android.hardware.camera2.TotalCaptureResult;

/** Looks at each capture result; true when it is done and can be removed. */
public interface k_2 {
    boolean a(TotalCaptureResult result);
}
