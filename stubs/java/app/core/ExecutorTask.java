/*
 * Stand-in (stubs/java) for CameraX's deferred camera-control update task, which no registry
 * serves; only the merged CameraX code in app.listeners.MultiTaskRunnable uses it, and no feature
 * runs through it.
 */
package app.core;

/** Applies one deferred update to its holder. */
public class ExecutorTask implements Runnable {
    public final ExecutorHolder holder;
    public final int kind;

    public ExecutorTask(ExecutorHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        holder.updates++;
    }
}
