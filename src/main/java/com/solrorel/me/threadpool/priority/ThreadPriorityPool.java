package com.solrorel.me.threadpool.priority;

import com.solrorel.me.executor.priority.PriorityExecutor;

/**
 * The priority pool under its other name: there is one pool, PriorityExecutor's.
 */
public class ThreadPriorityPool {

    /**
     * Returns PriorityExecutor's instance itself, so tasks given here share that pool.
     */
    public static PriorityExecutor getInstance() {
        return PriorityExecutor.getInstance();
    }
}
