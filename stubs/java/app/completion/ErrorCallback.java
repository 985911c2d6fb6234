/*
 * Stand-in (stubs/java) for the failure side of CameraX's CallbackToFutureAdapter.Completer, which
 * no registry serves; only the merged CameraX code in app.listeners.MultiTaskRunnable uses it, and
 * no feature runs through it.
 */
package app.completion;

/** Receives the failure of an operation. */
public interface ErrorCallback {
    void onError(Throwable error);
}
