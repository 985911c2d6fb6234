/*
 * Stand-in (stubs/java) for the registry Glide hands model-loader factories
 * (MultiModelLoaderFactory role); only the merged Glide code in app.util.cache.CacheBase names it,
 * and no feature runs through it.
 */
package app.loader;

/** Registry of loader factories. */
public class LoaderRegistry {
}
