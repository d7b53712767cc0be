package com.solrorel.me.network.cache;

import java.io.File;

/**
 * Progress of a video that ProxyCacheServer is caching, on the main thread.
 */
public interface CacheListener {
    /**
     * 0 to 99 while loading (0 throughout when the size is unknown); 100 only once the whole file
     * is in place.
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
