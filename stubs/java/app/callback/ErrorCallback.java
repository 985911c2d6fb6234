/*
 * Stand-in (stubs/java) for CameraX's CallbackToFutureAdapter.Completer use (CameraX internal),
 * under the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.callback;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/** Completes the future it was made for. */
public final class ErrorCallback {
    public final CallbackToFutureAdapter.Completer<Object> completer;

    public ErrorCallback(CallbackToFutureAdapter.Completer<Object> completer) {
        this.completer = completer;
    }

    public boolean set(Object value) {
        return completer.set(value);
    }
}
