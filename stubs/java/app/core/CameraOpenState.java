/*
 * Stand-in (stubs/java) for CameraX's camera-open state holder (Camera2CameraImpl's
 * active-resuming mode and state), which no registry serves; only the merged CameraX code in
 * app.listeners.MultiTaskRunnable (case 1) uses it, and no feature runs through it.
 */
package app.core;

/** Open state of a camera session: 2 is pending open, 3 opening. */
public class CameraOpenState {
    /** Whether a pending open may be forced. */
    public boolean enabled;
    public int state;

    /** Forces a pending open: a session in state 2 moves to opening (3). */
    public void update(boolean fromScheduledReopen) {
        if (state == 2) {
            state = 3;
        }
    }
}
