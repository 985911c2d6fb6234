/*
 * Stand-in (stubs/java) for Glide's internal EngineJob, which no registry serves as a public class;
 * only the merged library code in app.adapter.TaggedAdapter uses it, and no feature runs through
 * it.
 */
package job;

import exec.TaskExecutor;

import pools.ObjectPool;

/** One load job with its executors, listeners and the pool it returns to. */
public final class EngineTask {
    public final TaskExecutor[] executors;
    public final TaskListener[] listeners;
    public final ObjectPool pool;

    public EngineTask(TaskExecutor first, TaskExecutor second, TaskExecutor third, TaskExecutor fourth,
            TaskListener firstListener, TaskListener secondListener, ObjectPool pool) {
        this.executors = new TaskExecutor[] {first, second, third, fourth};
        this.listeners = new TaskListener[] {firstListener, secondListener};
        this.pool = pool;
    }
}
