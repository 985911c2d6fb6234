/*
 * Stand-in (stubs/java) for Glide's internal engine-job factory parts, which no registry serves as
 * a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package assembly;

/** The executors, listeners and pool an engine job is built from. */
public final class JobParts {
    public Object diskCacheExecutor;
    public Object sourceExecutor;
    public Object sourceUnlimitedExecutor;
    public Object animationExecutor;
    public Object engineJobListener;
    public Object resourceListener;
    public Object pool;
}
