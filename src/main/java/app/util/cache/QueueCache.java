package app.util.cache;

/**
 * CacheBase subclass that passes its type on; type 1 gives the bounded queue.
 */
public final class QueueCache extends CacheBase {
    public QueueCache(int type) {
        super(type);
    }
}
