/*
 * Stand-in (stubs/java) for Glide's internal EngineJob, which no registry serves as a public class;
 * only the merged library code in app.adapter.TaggedAdapter uses it, and no feature runs through
 * it.
 */
package job;

import androidx.core.util.Pools.Pool;

import com.bumptech.glide.load.engine.executor.GlideExecutor;

/** One load job with its executors, listeners and the pool it returns to. */
public final class EngineTask {
    public final GlideExecutor[] executors;
    public final TaskListener[] listeners;
    public final Pool pool;

    /**
     * Only keeps its arguments; Glide's EngineJob also has the methods that start and finish a
     * load, which this stub lacks.
     */
    public EngineTask(GlideExecutor diskCacheExecutor, GlideExecutor sourceExecutor,
            GlideExecutor sourceUnlimitedExecutor, GlideExecutor animationExecutor,
            TaskListener engineJobListener, TaskListener resourceListener, Pool pool) {
        this.executors = new GlideExecutor[] {diskCacheExecutor, sourceExecutor, sourceUnlimitedExecutor, animationExecutor};
        this.listeners = new TaskListener[] {engineJobListener, resourceListener};
        this.pool = pool;
    }
}
