/*
 * Stand-in (stubs/java) for CameraX's internal UseCaseAttachState.UseCaseAttachInfo, which no
 * registry serves; the merged CameraX code in DispatchRunnable (kind 17) uses it, and no feature
 * runs through it.
 */
package camera;

/** Whether a use case is attached (c) and active (d). */
public class UseCaseAttachInfo {
    public boolean c;
    public boolean d;
}
