package com.solrorel.me.executor.priority;

/**
 * 优先级任务
 */
public  abstract class PriorityTask implements Runnable {

	public Priority priority;
	
	/**
	 * Declaration order fixes the ordinal the comparator uses: LOW=0, NORMAL=1, HIGH=2,
	 * IMMEDIATE=3.
	 */
	public enum Priority{
		LOW,
		NORMAL,
		HIGH,
		IMMEDIATE;
		
	}

	/**
	 * 获取优先级的值
	 * @return 优先级值
	 */
	public Priority getPriority() {
		return priority;
	}

	/**
	 * 设置优先级
	 * @param priority 优先级
	 */
	public PriorityTask(Priority priority){
		
		this.priority=priority;
	}
}
