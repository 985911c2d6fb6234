/*
 * Stand-in (stubs/java) for Glide's internal engine-job factory parts, which no registry serves as
 * a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package assembly;

/** The executors, listeners and pool an engine job is built from. */
public final class JobParts {
    public Object firstExecutor;
    public Object secondExecutor;
    public Object thirdExecutor;
    public Object fourthExecutor;
    public Object firstListener;
    public Object secondListener;
    public Object pool;
}
