/*
 * Stand-in (stubs/java) for the model cache a Glide model-loader factory hands its loaders
 * (Glide's ModelCache role); only the merged Glide code in app.util.cache.CacheBase uses it, and no
 * feature runs through it.
 */
package app.loader;

import java.util.HashMap;

/** Caches models by themselves. */
public class LoaderCache extends HashMap<Object, Object> {
}
