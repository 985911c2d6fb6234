/*
 * Stand-in (stubs/java) for CameraX's Camera2CameraControl activation state, which no registry
 * serves; only the merged CameraX code in app.listeners.MultiTaskRunnable uses it, and no feature
 * runs through it.
 */
package app.cameracontrol;

/** Activation flag, a deferred update and the callback of the update in flight. */
public class CameraControlState {
    public boolean active;
    public boolean pendingUpdate;
    /** An app.core.ExecutorHolder. */
    public Object executorHolder;
    /** An app.completion.ErrorCallback, or null. */
    public Object pendingCallback;
}
