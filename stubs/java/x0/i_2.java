/*
 * Stand-in (stubs/java) for androidx concurrent-futures' CallbackToFutureAdapter.Completer as the
 * merged CameraX code in app.codec.util.Payload names it; no job runs through it.
 */
package x0;

import java.util.concurrent.CompletableFuture;

/** Completes a future with a value or an error. */
public class i_2 {
    public final CompletableFuture<Object> future = new CompletableFuture<>();

    public boolean set(Object value) {
        return future.complete(value);
    }

    public boolean setException(Throwable error) {
        return future.completeExceptionally(error);
    }
}
