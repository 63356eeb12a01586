/*
 * Orders queued tasks highest priority first, then earliest enqueue within one priority, so
 * priority 5 runs before 2.
 */
package com.renvinor.threading;

import java.util.Comparator;

final class TaskComparator implements Comparator {
	final ThreadPool pool;

	TaskComparator(ThreadPool pool) {
		this.pool = pool;
	}

	public final int compare(Object o1, Object o2) {
		QueuedTask task1 = (QueuedTask) o1;
		QueuedTask task2 = (QueuedTask) o2;

		if (task1.priority != task2.priority)
			return task2.priority - task1.priority;
		return (int) (task1.sequence - task2.sequence);
	}
}
