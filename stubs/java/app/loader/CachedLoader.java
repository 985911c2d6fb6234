/*
 * Stand-in (stubs/java) for a Glide model loader backed by a model cache; only the merged Glide
 * code in app.util.cache.CacheBase builds it, and no feature runs through it.
 */
package app.loader;

/** A loader of the given kind that remembers models in its cache. */
public class CachedLoader implements Loader {
    public final int kind;
    public final LoaderCache cache;

    public CachedLoader(int kind, LoaderCache cache) {
        this.kind = kind;
        this.cache = cache;
    }
}
