/*
 * Stand-in (stubs/java) for CameraX's Futures.ImmediateFailedFuture, which no registry serves;
 * only the merged CameraX code in app.codec.util.Payload builds it, and no feature runs through it.
 */
package camera.futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** A future already failed with the given error. */
public class ImmediateFailedFuture implements ListenableFuture<Object> {
    public final int kind;
    public final Throwable error;

    /**
     * The kind is kept, but no method here reads it; the library's failed future takes only the
     * cause.
     */
    public ImmediateFailedFuture(int kind, Throwable error) {
        this.kind = kind;
        this.error = error;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Object get() throws ExecutionException {
        throw new ExecutionException(error);
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws ExecutionException {
        throw new ExecutionException(error);
    }
}
