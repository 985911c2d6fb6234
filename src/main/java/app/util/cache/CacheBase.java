/*
 * Base for loader factories backed by a single store object, which the constructor makes a bounded
 * request queue, a map, or a given LoaderCache.
 */
package app.util.cache;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;

import app.codec.CharTable;

import app.loader.CachedLoader;
import app.loader.Loader;
import app.loader.LoaderCache;
import app.loader.LoaderFactory;
import app.loader.LoaderRegistry;

import app.request.PendingRequest;

public abstract class CacheBase implements LoaderFactory {
    public final Object store;

    public CacheBase(int type) {
        switch (type) {
            case 1:
                // reading the table makes sure CharTable is initialised
                char[] array = CharTable.CHARS;
                this.store = new ArrayDeque(20);
                break;
            default:
                this.store = new LinkedHashMap();
                break;
        }
    }

    /**
     * Only valid for a type-1 store. Once 20 requests are queued, further ones are dropped, so the
     * 21st call is ignored.
     */
    public void enqueue(PendingRequest call) {
        ArrayDeque<PendingRequest> queue = (ArrayDeque<PendingRequest>) store;
        if (queue.size() < 20) {
            queue.offer(call);
        }
    }

    @Override
    public Loader build(LoaderRegistry registry) {
        // Only valid when the store is a LoaderCache, as set by the LoaderCache constructor.
        return new CachedLoader(2, (LoaderCache) store);
    }

    public CacheBase(LoaderCache cache) {
        this.store = cache;
    }
}
