/*
 * Stand-in (stubs/java) for Glide's internal engine-job listener, which no registry serves as a
 * public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package job;

/** Hears that an engine job finished. */
public interface TaskListener {
}
