package fm.pogo.app.data.cache;

/**
 * A reply that can be kept in a cache, with the time it was stored.
 */
public interface Cacheable {
    /**
     * The stored time, exactly as last passed to setCacheTime.
     */
    long getCacheTime();

    void setCacheTime(long cacheTime);
}
