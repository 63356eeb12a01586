/*
 * A Runnable that the pool can cancel while it is still queued instead of running it.
 */
package com.renvinor.threading;

public abstract interface CancelableTask extends Runnable {
	abstract boolean isCancelable();

	abstract void cancel();
}
