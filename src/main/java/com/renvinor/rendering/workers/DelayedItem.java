/*
 * Pairs a vector layer with a wall-clock deadline in milliseconds, which enqueue may move earlier.
 */
package com.renvinor.rendering.workers;

import com.renvinor.vectorlayers.VectorLayer;

final class DelayedItem {

	DelayedItem(VectorLayer target, long deadline) {
		this.target = target;
		this.deadline = deadline;
	}

	final VectorLayer target;
	long deadline;
}
