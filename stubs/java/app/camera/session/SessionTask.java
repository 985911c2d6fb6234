/*
 * Stand-in (stubs/java) for CameraX's capture-session callbacks (CameraX internal), under the name
 * the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.session;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * One callback class serves several roles by kind: 14 keeps the start-streaming completer of the
 * target it was made for; other kinds only record what they are given.
 */
public final class SessionTask implements CallbackToFutureAdapter.Resolver<Object> {
    public final int kind;
    public final Object target;
    public Object opened;
    public CallbackToFutureAdapter.Completer<Object> completer;

    public SessionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        // Stored whatever the kind, since kind is never read in this class.
        this.completer = completer;
        return "WaitForRepeatingRequestStart[" + target + "]";
    }
}
