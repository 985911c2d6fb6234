/*
 * Stand-in (stubs/java) for CameraX's FutureChain (CameraX internal), under the name the
 * app.camera.capture code imports; no registry serves CameraX.
 */
package app.adapter;

import app.concurrent.FutureResult;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A future that other steps can be chained to; it forwards to the future it wraps. */
public class FutureChain implements FutureResult {
    private final ListenableFuture<?> delegate;

    protected FutureChain(ListenableFuture<?> delegate) {
        // A null delegate is stored as is and fails only on first use; CameraX's FutureChain
        // rejects it here with checkNotNull.
        this.delegate = delegate;
    }

    public static FutureChain from(ListenableFuture<?> future) {
        return future instanceof FutureChain ? (FutureChain) future : new FutureChain(future);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
