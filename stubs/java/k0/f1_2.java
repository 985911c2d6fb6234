/*
 * Stand-in (stubs/java) for CameraX's internal UseCaseAttachState.UseCaseAttachInfo, which no
 * registry serves; the merged CameraX code in DispatchRunnable (kind 17) names it so, and no job
 * runs through it.
 */
package k0;

/** Whether a use case is attached (c) and active (d). */
public class f1_2 {
    public boolean c;
    public boolean d;
}
