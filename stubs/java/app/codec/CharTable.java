/*
 * Stand-in (stubs/java) for the hex digit table of Glide's Util (a private array of the served
 * Glide jar); only the merged Glide code in app.util.cache.CacheBase reads it, and no feature runs
 * through it.
 */
package app.codec;

/** Lower-case hexadecimal digits. */
public final class CharTable {
    public static final char[] CHARS = "0123456789abcdef".toCharArray();

    private CharTable() {
    }
}
