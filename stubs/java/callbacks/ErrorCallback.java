/*
 * Stand-in (stubs/java) for CameraX's internal FutureCallback, which no registry serves; only the
 * merged CameraX code in BackgroundTask (kind 10) uses it, and no job runs through it.
 */
package callbacks;

/** Receives the outcome of a future. */
public interface ErrorCallback {
    /** The future completed with this value. */
    void onSuccess(Object result);

    /** The future failed, or was cancelled. */
    void onFailure(Throwable error);
}
