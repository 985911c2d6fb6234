/*
 * Stand-in (stubs/java) for Glide's internal GlideExecutor, which no registry serves as a public
 * class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature runs
 * through it.
 */
package exec;

import java.util.concurrent.Executor;

/** An executor of the image engine. */
public interface TaskExecutor extends Executor {
}
