/*
 * Stand-in (stubs/java) for a Glide model loader (ModelLoader role); only the merged Glide code in
 * app.util.cache.CacheBase uses it, and no feature runs through it.
 */
package app.loader;

/** Loads data for a model. */
public interface Loader {
}
