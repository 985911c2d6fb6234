/*
 * Stand-in (stubs/java) for CameraX's internal capture-result listener set of
 * Camera2CameraControlImpl, which no registry serves; the merged CameraX code in DispatchRunnable
 * (kind 15) uses it, and no feature runs through it.
 */
package camera2;

import java.util.HashSet;

/** The listeners (b, a HashSet of CaptureResultListener) still waiting for a capture result. */
public class CameraControlSessionCallback {
    public final Object b = new HashSet<CaptureResultListener>();
}
