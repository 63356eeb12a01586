/*
 * Told when the pool's workers turn busy and when all of them go idle.
 */
package com.renvinor.threading;

public interface PoolListener {

	public abstract void onBusy();

	public abstract void onIdle();
}
