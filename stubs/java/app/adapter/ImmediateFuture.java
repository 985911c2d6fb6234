/*
 * Stand-in (stubs/java) for CameraX's ImmediateFuture (CameraX internal), under the name the
 * app.camera.capture code imports; no registry serves CameraX.
 */
package app.adapter;

import androidx.concurrent.futures.CallbackToFutureAdapter;

/** A future that is already done. */
public final class ImmediateFuture {
    /** Done with the value null. */
    public static final FutureChain EMPTY = of(null);

    private ImmediateFuture() {
    }

    public static FutureChain of(Object value) {
        return FutureChain.from(CallbackToFutureAdapter.getFuture(completer -> {
            completer.set(value);
            return "ImmediateFuture";
        }));
    }
}
