/*
 * Process-wide, lazily created store of URL preview results keyed by URL string, which every
 * downloader reaches through getCache.
 */
package com.ixnotec.chatui.urlpreview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlMetaDataMemoryCache {

    private static UrlMetaDataMemoryCache cache;
    private final Map dataCache;

    //TODO: Clean up cache as unbounded
    private UrlMetaDataMemoryCache() {
        dataCache = new ConcurrentHashMap();
    }

    /**
     * Creation is guarded by lock, so concurrent first calls share one instance.
     */
    public static UrlMetaDataMemoryCache getCache() {
        synchronized (lock) {
            if (cache == null) {
                cache = new UrlMetaDataMemoryCache();
            }
        }

        return cache;
    }

    private static final Object lock = new Object();

    synchronized UrlMetaDataLookup get(String URL) {
        return (UrlMetaDataLookup)dataCache.get(URL);
    }

    synchronized boolean isPresent(String URL) {
        // ConcurrentHashMap rejects null keys, so containsKey(null) would throw; the check makes a
        // null URL simply read as absent.
        return URL != null ? dataCache.containsKey(URL) : false;
    }

    synchronized void set(String URL, UrlMetaDataLookup lookup) {
        dataCache.put(URL, lookup);
    }

    public void clear() {
        dataCache.clear();
    }
}
