/*
 * Stand-in (stubs/java) for CameraX's internal Camera2CameraImpl, which no registry serves; the
 * merged CameraX code in DispatchRunnable (kind 17) uses it, and no feature runs through it.
 */
package camera2;

import android.util.Log;

import java.util.LinkedHashMap;

/** The camera: its use-case attach state and its session configuration. */
public class Camera2CameraImpl {
    public final AttachState a = new AttachState();

    /** Logs a debug message about this camera. */
    public void e(String msg, Throwable throwable) {
        Log.d("Camera2CameraImpl", msg, throwable);
    }

    /** Brings the capture session up to date with the attached use cases (here there are none). */
    public void w() {
    }

    /** The attach state of the use cases (c: a LinkedHashMap from use-case name to camera.UseCaseAttachInfo). */
    public static class AttachState {
        public final Object c = new LinkedHashMap<String, Object>();
    }
}
