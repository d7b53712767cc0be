package com.solrorel.me.threadpool;

/**
 * Hands out the pool made from the given options.
 */
public class ThreadPoolManager {

    private final ThreadPool threadPool;

    private ThreadPoolManager(ThreadPoolOptions options) {
        threadPool = new ThreadPool(options);
    }

    /**
     * Each call builds a new manager and a new pool; nothing is shared between calls.
     */
    public static ThreadPoolManager getInstance(ThreadPoolOptions options) {
        return new ThreadPoolManager(options);
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }
}
