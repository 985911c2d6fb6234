/*
 * Stand-in (stubs/java) for CameraX's FutureCallback (camera-core futures utility), under the name
 * DispatchHandler implements; no registry serves CameraX.
 */
package camera.futures;

/** Told how a future ended. */
public interface ResultCallback {
    void onSuccess(Object result);

    void onFailure(Throwable t);
}
