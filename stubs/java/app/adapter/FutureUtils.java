/*
 * Stand-in (stubs/java) for CameraX's Futures.transformAsync (CameraX internal), under the name the
 * app.camera.capture code imports; no registry serves CameraX.
 */
package app.adapter;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.camera.session.SessionOpenFunction;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/** Chains an asynchronous step to a future. */
public final class FutureUtils {
    private FutureUtils() {
    }

    /**
     * When input is done, runs function on its value on executor; the result completes with the
     * future the function returns. A failed input fails the result.
     */
    public static FutureChain transformAsync(ListenableFuture<?> input, SessionOpenFunction function, Executor executor) {
        // Cancelling the result reaches neither input nor next, and a cancelled input fails the
        // result rather than cancelling it; CameraX's transformAsync passes cancellation on in
        // both directions.
        return FutureChain.from(CallbackToFutureAdapter.getFuture(completer -> {
            input.addListener(() -> {
                try {
                    ListenableFuture<?> next = function.apply(input.get());
                    next.addListener(() -> {
                        try {
                            completer.set(next.get());
                        } catch (ExecutionException e) {
                            completer.setException(e.getCause());
                        } catch (Exception e) {
                            completer.setException(e);
                        }
                    }, executor);
                } catch (ExecutionException e) {
                    completer.setException(e.getCause());
                } catch (Exception e) {
                    completer.setException(e);
                }
            }, executor);
            return "transformAsync";
        }));
    }
}
