/*
 * Worker loop for ThreadPool: it waits on the pool while the queue is empty, then runs tasks one
 * by one, firing onBusy when the active count rises from zero and onIdle when it falls to zero.
 */
package com.renvinor.threading;

final class WorkerThread extends Thread {
	ThreadPool pool;

	public WorkerThread(ThreadPool pool) {
		this.pool = pool;
	}

	public final void run() {
		synchronized (this.pool) {
			if (this.pool.activeWorkers++ == 0 && this.pool.listener != null) {
				this.pool.listener.onBusy();
			}

		}

		try {
			waitLoop: while (true) {
				synchronized (this.pool) {
					if (this.pool.queue.size() == 0) {
						if (--this.pool.activeWorkers == 0 && this.pool.listener != null) {
							this.pool.listener.onIdle();
						}
						try {
							this.pool.wait();
						} catch (InterruptedException ex) {
							return;
						}

						if (this.pool.activeWorkers++ == 0 && this.pool.listener != null)
							this.pool.listener.onBusy();
					}
				}
				do {
					Runnable runnable = this.pool.takeNext();
					if (runnable == null) {
						// The queue emptied after the check, so go back to waiting.
						continue waitLoop;
					}
					runnable.run();

					// the pool has more workers than needed, so this one stops
					if (this.pool.retireWorker(this)) {
						return;
					}
					// Yields between tasks, and the loop stops once the thread is interrupted.
					Thread.yield();
				} while (!Thread.interrupted());
				return;
			}
		} finally {
			synchronized (this.pool) {
				if (--this.pool.activeWorkers == 0 && this.pool.listener != null) {
					this.pool.listener.onIdle();
				}
			}
		}
	}
}
