package com.solrorel.me.threadpool;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A thread pool built from ThreadPoolOptions; execute and remove are ThreadPoolExecutor's.
 */
public class ThreadPool extends ThreadPoolExecutor {

    public ThreadPool(ThreadPoolOptions options) {
        // Passes the options straight through; ThreadPoolExecutor throws IllegalArgumentException
        // on bad sizes and NullPointerException on a null queue, factory or handler.
        super(options.corePoolSize, options.maxPoolSize, options.keepAliveTime, options.unit, options.workQueue, options.threadFactory, options.rejectedHandler);
    }

    /**
     * now=true also interrupts the running tasks and drops the queued ones; false lets them finish.
     */
    public void shutdown(boolean now) {
        if (now) {
            shutdownNow();
        } else {
            shutdown();
        }
    }
}
