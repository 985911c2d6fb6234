/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureCallback, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kinds 11, 13, 14) names it so, and no job runs through it.
 */
package k0;

/** A callback for capture results; each event is ignored unless overridden. */
public abstract class i_2 {
    /** A capture completed. */
    public void b(n_2 result) {
    }

    /** A capture failed. */
    public void c(j_2 failure) {
    }
}
