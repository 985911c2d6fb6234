/*
 * Stand-in (stubs/java) for CameraX's Futures (camera-core futures utility), under the name
 * DispatchHandler and app.codec.util.Payload import; no registry serves CameraX.
 */
package camera.futures;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

/** Future helpers. */
public final class FutureUtils {
    private FutureUtils() {
    }

    /** A future already completed with value. */
    public static ListenableFuture immediateFuture(Object value) {
        ResolvableFuture<Object> future = ResolvableFuture.create();
        future.set(value);
        return future;
    }
}
