/*
 * Stand-in (stubs/java) for Glide's model-loader factory (ModelLoaderFactory role); only the
 * merged Glide code in app.util.cache.CacheBase implements it, and no feature runs through it.
 */
package app.loader;

/** Builds a loader, given the registry. */
public interface LoaderFactory {
    /**
     * Glide's factory also declares teardown(), which this stub lacks.
     */
    Loader build(LoaderRegistry registry);
}
