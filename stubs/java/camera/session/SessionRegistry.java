/*
 * Stand-in (stubs/java) for CameraX's CaptureSessionRepository (camera-camera2 internal), under the
 * name DispatchHandler imports; no registry serves CameraX.
 */
package camera.session;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** The capture sessions that are open, in opening order. */
public final class SessionRegistry {
    public final Object lock = new Object();
    public final LinkedHashSet sessionSet = new LinkedHashSet();

    /** A copy of the open sessions, taken under the lock. */
    public ArrayList getSessionsSnapshot() {
        synchronized (lock) {
            return new ArrayList(sessionSet);
        }
    }
}
