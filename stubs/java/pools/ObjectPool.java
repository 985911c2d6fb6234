/*
 * Stand-in (stubs/java) for androidx.core's Pools.Pool as Glide's engine uses it, which no registry
 * serves as a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and
 * no feature runs through it.
 */
package pools;

/** A pool of reusable objects. */
public interface ObjectPool {
}
