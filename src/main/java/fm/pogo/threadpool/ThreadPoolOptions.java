package fm.pogo.threadpool;

/**
 * Mutable settings holder for a thread pool; the setters do no range checks, so corePoolSize,
 * maxPoolSize and queueSize must be kept consistent by the caller.
 */
public class ThreadPoolOptions {

    /**
     * Enumeration which defines the order of the task execution.
     * FIFO - first in first out
     * FILO - first in last out
     */
    public enum ExecutionOrder {
        FIFO,
        FILO
    }

    private int corePoolSize = 1;

    /**
     * Defaults to one thread, the same as the core size.
     */
    private int maxPoolSize = 1;

    private int queueSize = 5;

    /**
     * Given in milliseconds: 5 * 1000 is five seconds.
     */
    private int keepAliveTime = 5 * 1000;

    /**
     * When false, core threads stay alive while idle and only threads above the core size use
     * keepAliveTime.
     */
    private boolean allowCoreThreadTimeout = false;

    /**
     * FIFO runs the oldest queued task first; FILO runs the newest first.
     */
    private ExecutionOrder executionOrder = ExecutionOrder.FIFO;

    /**
     * Sets the core thread count.
     */
    public void setCorePoolSize(final int count) {
        this.corePoolSize = count;
    }

    /**
     * Returns the core thread count.
     */
    public int getCorePoolSize() {
        return this.corePoolSize;
    }

    /**
     * Sets the maximum thread count.
     */
    public void setMaxPoolSize(final int count) {
        this.maxPoolSize = count;
    }

    /**
     * Returns the maximum thread count.
     */
    public int getMaxPoolSize() {
        return this.maxPoolSize;
    }

    /**
     * Returns the keepalive time.
     */
    public int getKeepAliveTime() {
        return this.keepAliveTime;
    }

    /**
     * Returns whether core threads may time out.
     */
    public boolean isAllowCoreThreadTimeout() {
        return allowCoreThreadTimeout;
    }

    /**
     * Sets whether core threads may time out.
     */
    public void setAllowCoreThreadTimeout(final boolean allow) {
        this.allowCoreThreadTimeout = allow;
    }

    /**
     * Sets the size of the task queue.
     */
    public void setQueueSize(final int queueSize) {
        this.queueSize = queueSize;
    }

    /**
     * Gets the size of the task queue.
     */
    public int getQueueSize() {
        return this.queueSize;
    }

    /**
     * Sets the keepalive time.
     */
    public void setKeepAliveTime(final int time) {
        this.keepAliveTime = time;
    }

    /**
     * @return Returns the current execution order flag.
     */
    public ExecutionOrder getExecutionOrder() {
        return this.executionOrder;
    }

    /**
     * Sets the execution order of queued tasks. Default value is FIFO.
     *
     * @param order the execution order
     */
    public void setExecutionOrder(final ExecutionOrder order) {
        this.executionOrder = order;
    }
}
