/*
 * Stand-in (stubs/java) for CameraX's internal Camera2CameraControlImpl, which no registry serves;
 * only the merged CameraX code in BackgroundTask (kind 7) uses it, and no job runs through it.
 */
package camera;

/** The camera control's session side: the capture callbacks registered on it. */
public class CameraSession {
    public final ListenerRegistry listenerRegistry = new ListenerRegistry();
}
