/*
 * Stand-in (stubs/java) for CameraX's internal Futures.CallbackListener, which no registry serves;
 * only the merged CameraX code in BackgroundTask (kind 10) uses it, and no job runs through it.
 */
package state;

import callbacks.ErrorCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Hands the value or failure of a completed future to its callback (the kind is not used). */
public final class CallbackRunnable implements Runnable {
    private final Future future;
    private final ErrorCallback callback;

    public CallbackRunnable(Future future, int kind, ErrorCallback callback) {
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object value;
        try {
            // get() waits on an unfinished future, where CameraX's listener requires it to be done
            // already.
            value = future.get();
        } catch (ExecutionException e) {
            callback.onFailure(e.getCause());
            return;
        } catch (InterruptedException | RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(value);
    }
}
