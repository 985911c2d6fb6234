/*
 * Stand-in (stubs/java) for the pooled-key type of Glide's key pools (Poolable, package-private in
 * the served Glide jar); only the merged Glide code in app.util.cache.CacheBase uses it, and no
 * feature runs through it.
 */
package app.request;

/** A key that can go back to its pool. */
public interface PendingRequest {
}
