package app.util.cache;

/**
 * Map-backed CacheBase; INSTANCE is a shared one built with type 0.
 */
public final class MapCache extends CacheBase {
    public static final MapCache INSTANCE = new MapCache(0);

    public MapCache(int type) {
        super(type);
    }
}
