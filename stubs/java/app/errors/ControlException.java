/*
 * Stand-in (stubs/java) for CameraX's CameraControl.OperationCanceledException, which no registry
 * serves; only the merged CameraX code in app.listeners.MultiTaskRunnable uses it, and no feature
 * runs through it.
 */
package app.errors;

/** A camera-control operation was cancelled. */
public class ControlException extends Exception {
    public ControlException(String message) {
        super(message);
    }
}
