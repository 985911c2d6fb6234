/*
 * Stand-in (stubs/java) for the executor type of CameraX's internal Futures helpers, which no
 * registry serves; only the merged CameraX code in BackgroundTask (kind 10) uses it, and no job
 * runs through it.
 */
package executor;

import java.util.concurrent.Executor;

/** An executor that listener callbacks run on. */
public interface TaskExecutor extends Executor {
}
