/*
 * Stand-in (stubs/java) for CameraX's Futures.immediateFuture, which no registry serves; only the
 * merged CameraX code in app.codec.util.Payload calls it, and no job runs through it.
 */
package n0;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** A future already holding its value. */
public class f_2 implements ListenableFuture<Object> {
    public final Object value;

    public f_2(Object value) {
        this.value = value;
    }

    /** A future completed with the value. */
    public static ListenableFuture<Object> d(Object value) {
        return new f_2(value);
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
    public Object get() {
        return value;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) {
        return value;
    }
}
