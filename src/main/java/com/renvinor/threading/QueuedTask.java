/*
 * Queue entry holding a task, its priority, its enqueue order for ties, and a token for group
 * cancellation.
 */
package com.renvinor.threading;

final class QueuedTask {
	public final Runnable runnable;
	public final int priority;
	public final long sequence;
	public final Object token;

	public QueuedTask(Runnable runnable, int priority, long sequence, Object token) {
		this.runnable = runnable;
		this.priority = priority;
		this.sequence = sequence;
		this.token = token;
	}
}
