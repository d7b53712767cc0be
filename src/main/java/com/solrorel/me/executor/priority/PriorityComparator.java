package com.solrorel.me.executor.priority;

import java.util.Comparator;

/**
 * 优先级任务比较器
 */
public class PriorityComparator<T extends PriorityTask> implements Comparator<T> {

	@Override
	public int compare(T oLeft, T oRight) {

		return comparePriority(oLeft, oRight);
	}

	public int comparePriority(T oLeft, T oRight) {

		PriorityTask.Priority left = oLeft.getPriority();
		PriorityTask.Priority right = oRight.getPriority();
		// Orders tasks by enum ordinal, from IMMEDIATE down to LOW; a task with a null priority
		// throws here.
		return right.ordinal() - left.ordinal();

	}

}
