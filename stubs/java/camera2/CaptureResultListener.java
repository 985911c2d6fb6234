/*
 * Stand-in (stubs/java) for CameraX's internal CaptureResultListener, which no registry serves; the
 * merged CameraX code in DispatchRunnable (kind 15) uses it, and no feature runs through it.
 */
package camera2;

import android.hardware.camera2.TotalCaptureResult;

/** Looks at each capture result; true when it is done and can be removed. */
public interface CaptureResultListener {
    boolean a(TotalCaptureResult result);
}
