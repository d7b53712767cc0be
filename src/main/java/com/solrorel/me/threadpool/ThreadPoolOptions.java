/*
 * Carries the seven ThreadPoolExecutor constructor arguments to ThreadPool, which reads these
 * package-private fields directly. No value is checked here.
 */
package com.solrorel.me.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The settings of a ThreadPool, in the order of ThreadPoolExecutor's constructor.
 */
public class ThreadPoolOptions {
    /**
     * Final fields, set once in the constructor. Invalid values are rejected only when ThreadPool
     * passes them on: for example, a corePoolSize of 4 with a maxPoolSize of 2 makes
     * ThreadPoolExecutor throw IllegalArgumentException.
     */
    final int corePoolSize;
    final int maxPoolSize;
    final long keepAliveTime;
    final TimeUnit unit;
    /**
     * This queue instance is passed on as it is and becomes the pool's task queue.
     */
    final BlockingQueue<Runnable> workQueue;
    final ThreadFactory threadFactory;
    final RejectedExecutionHandler rejectedHandler;

    public ThreadPoolOptions(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler rejectedHandler) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveTime = keepAliveTime;
        this.unit = unit;
        this.workQueue = workQueue;
        this.threadFactory = threadFactory;
        this.rejectedHandler = rejectedHandler;
    }
}
