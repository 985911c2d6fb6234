/*
 * Stand-in (stubs/java) for CameraX's CameraCaptureCallback, which no registry serves; only the
 * merged CameraX code in BackgroundTask (kind 7) uses it, and no job runs through it.
 */
package state;

/** A callback for the results of camera captures. */
public abstract class StateCallback {
}
