/*
 * Stand-in (stubs/java) for CameraX's internal Camera2CameraControlImpl, which no registry serves;
 * the merged CameraX code in DispatchRunnable (kind 11) names it so, and no job runs through it.
 */
package c0;

/** The camera control: its session capture callbacks. */
public class l_2 {
    public final i_2 z = new i_2();
}
