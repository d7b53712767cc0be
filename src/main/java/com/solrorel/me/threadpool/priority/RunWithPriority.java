package com.solrorel.me.threadpool.priority;

import com.solrorel.me.executor.priority.PriorityTask;

/**
 * A task for ThreadPriorityPool: executor.priority's PriorityTask under the name the share tools
 * use, with the same Priority levels.
 */
public abstract class RunWithPriority extends PriorityTask {

    /**
     * Passes the priority to PriorityTask unchanged; this class adds nothing of its own.
     */
    public RunWithPriority(Priority priority) {
        super(priority);
    }
}
