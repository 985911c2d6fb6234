/*
 * Stand-in (stubs/java) for CameraX's internal capture-result listener set of
 * Camera2CameraControlImpl, which no registry serves; the merged CameraX code in DispatchRunnable
 * (kind 15) names it so, and no job runs through it.
 */
package c0;

import java.util.HashSet;

/** The listeners (b, a HashSet of k_2) still waiting for a capture result. */
public class j_2 {
    public final Object b = new HashSet<k_2>();
}
