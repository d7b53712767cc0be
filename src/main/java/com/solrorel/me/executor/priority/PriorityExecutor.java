/*
 * Runs tasks on a thread pool whose waiting queue is ordered by task priority, shared through a
 * lazily created instance. Null commands are ignored, and remove only pulls tasks still waiting in
 * the queue.
 */
package com.solrorel.me.executor.priority;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 基于优先级的线程池
 */
public class PriorityExecutor {
    private ThreadPoolExecutor executor;
    private static PriorityExecutor instance = null;


    /**
     * The queue is unbounded, so the pool never grows past its four core threads, and ordering
     * applies only once all four are busy. Every queued command must be a PriorityTask, since the
     * comparator reads priorities from it.
     */
    private PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(20, new PriorityComparator());

    private PriorityExecutor() {

        executor = new ThreadPoolExecutor(4, 5, 1, TimeUnit.MINUTES, queue);
    }

    public static PriorityExecutor getInstance() {
        if (instance == null) {
            instance = new PriorityExecutor();
        }
        return instance;
    }

    public void execute(Runnable command) {
        if (command != null) {
            executor.execute(command);
        }

    }

    /**
     * Takes a task that has not started yet out of the queue; a running task goes on.
     */
    public void remove(Runnable command) {
        if (command != null) {
            executor.remove(command);
        }
    }

}
