/*
 * Stand-in (stubs/java) for CameraX's SynchronizedCaptureSessionBaseImpl (camera-camera2 internal),
 * under the name DispatchHandler imports; no registry serves CameraX.
 */
package camera.session;

/** One capture session of the registry. */
public class SessionController {
    public final SessionRegistry registry;
    public boolean closed;

    public SessionController(SessionRegistry registry) {
        this.registry = registry;
    }

    /** Marks the session closed. */
    public void finishClose() {
        closed = true;
    }
}
