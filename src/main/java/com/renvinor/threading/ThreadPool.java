/*
 * Runs queued tasks on background worker threads in priority order. enqueue adds a numbered entry
 * and wakes a worker, workers pull entries through takeNext, and both cancel methods drop
 * cancelable tasks that are still queued. The queue and the active-worker count are guarded by the
 * pool's monitor, which workers also wait on.
 */
package com.renvinor.threading;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Set;

public final class ThreadPool {
	PriorityQueue queue;
	int activeWorkers;
	private int coreSize;
	private Set workers;
	private long sequence;
	PoolListener listener;

	public ThreadPool() {
		this.workers = new HashSet();
		this.queue = new PriorityQueue(1, new TaskComparator(this));
		// One worker is created, at thread priority 1, the lowest.
		this.coreSize = 1;

		for (int i = 0; i <= this.coreSize - 1; i++) {
			WorkerThread worker = new WorkerThread(this);
			worker.setPriority(1);
			worker.start();
			this.workers.add(worker);
		}
	}

	public final synchronized void cancelAll() {
		Iterator iter = this.queue.iterator();
		while (iter.hasNext()) {
			QueuedTask task = (QueuedTask) iter.next();
			// Only cancelable tasks are removed; other entries stay queued.
			if (task.runnable instanceof CancelableTask) {
				CancelableTask cancelableTask = (CancelableTask) task.runnable;
				cancelableTask.isCancelable();
				cancelableTask.cancel();
				iter.remove();
			}
		}
	}

	/**
	 * Hands over the busy state: while workers are active the old listener gets onIdle and the new
	 * one onBusy, so each sees balanced calls.
	 */
	public final synchronized void setListener(PoolListener listener) {
		if (this.activeWorkers != 0 && this.listener != null)
			this.listener.onIdle();

		this.listener = listener;

		if (this.activeWorkers != 0 && this.listener != null)
			this.listener.onBusy();
	}

	public final synchronized void enqueue(Runnable runnable, int priority, Object token) {
		this.queue.add(new QueuedTask(runnable, priority, this.sequence, token));
		this.sequence += 1L;
		notify();
	}

	public final synchronized void cancelByTokens(Collection tokens) {
		Iterator iter = this.queue.iterator();
		while (iter.hasNext()) {
			QueuedTask task = (QueuedTask) iter.next();
			if (tokens.contains(task.token) && ((task.runnable instanceof CancelableTask))) {
				CancelableTask cancelableTask = (CancelableTask) task.runnable;
				cancelableTask.isCancelable();
				cancelableTask.cancel();
				iter.remove();
			}
		}
	}

	final synchronized boolean retireWorker(WorkerThread worker) {
		if (this.coreSize < this.workers.size()) {
			this.workers.remove(worker);
			return true;
		}
		return false;
	}

	final synchronized Runnable takeNext() {
		if (this.queue.size() > 0) {
			return ((QueuedTask) this.queue.poll()).runnable;
		}
		return null;
	}
}
