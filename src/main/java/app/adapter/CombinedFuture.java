/*
 * Combines a list of listenable futures into one future whose value is a list of their results, in
 * input order. The constructor builds the result through CallbackToFutureAdapter with a
 * TaggedAdapter (tag 0), whose attachCompleter stores the completer here. It then adds a listener
 * to each input that runs setOneValue on the given executor. The remaining counter falls to zero
 * as inputs finish, and the last one completes the result. cancel is passed on to the inputs, and
 * the untimed get waits on the inputs before reading the result.
 */
package app.adapter;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public final class CombinedFuture implements ListenableFuture {
    /**
     * Input futures; set to null once the result is done, which is how cancel, get and setOneValue
     * tell that completion already happened.
     */
    public ArrayList futures;
    /**
     * One slot per input index, filled by setOneValue; a slot stays null if its input failed and
     * not all must succeed.
     */
    public ArrayList values;
    public final boolean allMustSucceed;
    /**
     * Inputs not yet counted; starts at the input count and is decremented once per input that
     * reaches setOneValue's finally block.
     */
    public final AtomicInteger remaining;
    public Completer completer;
    public final ListenableFuture result;


    public CombinedFuture(ArrayList futures, boolean allMustSucceed, Executor listenerExecutor) {
        this.futures = futures;
        this.values = new ArrayList<>(futures.size());
        this.allMustSucceed = allMustSucceed;
        this.remaining = new AtomicInteger(futures.size());
        // getFuture runs attachCompleter before it returns, so completer is non-null for every
        // line below.
        this.result = CallbackToFutureAdapter.getFuture(new TaggedAdapter(0, this));
        // Once the result is done, the inputs and values are dropped.
        addListener(() -> {
            this.futures = null;
            this.values = null;
        }, Runnable::run);
        // With no inputs, the result completes at once with an empty list and no listeners are
        // added.
        if (this.futures.isEmpty()) {
            this.completer.set(new ArrayList<>(this.values));
            return;
        }
        // The list only has capacity here, not size, so it is filled with nulls first; otherwise
        // set(index) in setOneValue would throw.
        for (int i = 0; i < this.futures.size(); i++) {
            this.values.add(null);
        }
        for (int i2 = 0; i2 < futures.size(); i2++) {
            ListenableFuture listenable = (ListenableFuture) futures.get(i2);
            int index = i2;
            listenable.addListener(() -> setOneValue(index, listenable), listenerExecutor);
        }
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // After completion futures is null, so cancel then only reaches the result.
        if (this.futures != null) {
            int size = futures.size();
            for (int i = 0; i < size; i++) {
                ((ListenableFuture) futures.get(i)).cancel(mayInterruptIfRunning);
            }
        }
        return this.result.cancel(mayInterruptIfRunning);
    }

    @Override
    public final void addListener(Runnable listener, Executor executor) {
        this.result.addListener(listener, executor);
    }

    @Override
    public final Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The timed get reads the result directly and does not wait on each input.
        return (List) this.result.get(timeout, unit);
    }

    @Override
    public final boolean isCancelled() {
        return this.result.isCancelled();
    }

    @Override
    public final boolean isDone() {
        return this.result.isDone();
    }

    @Override
    public final Object get() {
        try {
            if (futures != null && !this.result.isDone()) {
                int size = futures.size();
                // Wait for every input; stop early on a failure when all of them must succeed
                outer:
                for (int i = 0; i < size; i++) {
                    ListenableFuture future = (ListenableFuture) futures.get(i);
                    while (!future.isDone()) {
                        try {
                            // A failed input ends its own wait, because it is then done; with
                            // allMustSucceed the whole wait stops at the first failure.
                            future.get();
                        } catch (Error e) {
                            throw e;
                        } catch (InterruptedException e2) {
                            throw e2;
                        } catch (Throwable th) {
                            if (this.allMustSucceed) {
                                break outer;
                            }
                        }
                    }
                }
            }
            return (List) this.result.get();
        } catch (Throwable th2) {
            // The generic cast lets checked exceptions such as ExecutionException propagate
            // unchanged without being declared.
            throw rethrow(th2);
        }
    }
    /**
     * Stores the value of input index once it is done. A failed or cancelled input fails the
     * result when all must succeed, and otherwise leaves a null in its slot. The last input to
     * finish completes the result with the values in input order.
     */
    private void setOneValue(int index, ListenableFuture future) {
        ArrayList valueList = this.values;
        // Inputs finishing after an early failure or cancel return here without touching values or
        // the counter.
        if (isDone() || valueList == null) {
            return;
        }
        try {
            // The listener runs only after the input is done, so this get does not block.
            valueList.set(index, future.get());
        } catch (ExecutionException e) {
            if (this.allMustSucceed) {
                this.completer.setException(e.getCause());
            }
        } catch (Throwable th) {
            if (this.allMustSucceed) {
                this.completer.setException(th);
            }
        } finally {
            // Decrementing in finally counts failed inputs too. With three inputs where one fails
            // and not all must succeed, the third to finish completes the result with a null in
            // the failed slot.
            if (this.remaining.decrementAndGet() == 0 && this.values != null) {
                this.completer.set(new ArrayList<>(this.values));
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
            throws T {
        throw (T) thrown;
    }
}
