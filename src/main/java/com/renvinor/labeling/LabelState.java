/*
 * Mutable placement data for one label: ready starts true and the caller gives the priority.
 */
package com.renvinor.labeling;

/**
 * How a marker's label takes part in placement: labels that are ready and have a higher priority
 * are placed first.
 */
public class LabelState {
	public boolean ready = true;
	public int priority;

	public LabelState(int priority) {
		this.priority = priority;
	}
}
