/*
 * Stand-in (stubs/java) for CameraX's internal Camera2CameraControlImpl, which no registry serves;
 * the merged CameraX code in BackgroundTask (kind 7) and DispatchRunnable (kind 11) use it, and no
 * feature runs through it.
 */
package camera;

/** The camera control's session side: the capture callbacks registered on it. */
public class CameraSession {
    public final ListenerRegistry listenerRegistry = new ListenerRegistry();
}
