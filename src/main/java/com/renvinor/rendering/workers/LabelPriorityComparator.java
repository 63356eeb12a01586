/*
 * Orders markers for the placement queue. Markers whose label state is ready come first, then
 * those with higher label priority, then those already placed. Missing label state counts as not
 * ready with priority zero, so a ready label with priority 2 sorts before an unready one with
 * priority 9.
 */
package com.renvinor.rendering.workers;

import com.renvinor.labeling.LabelState;
import com.renvinor.nml.Marker;

import java.util.Comparator;

final class LabelPriorityComparator implements Comparator {

	@Override
	public final int compare(Object o, Object p) {
		Marker item1 = (Marker) o;
		Marker item2 = (Marker) p;
		LabelState state1 = (LabelState) item1.getState().label;
		LabelState state2 = (LabelState) item2.getState().label;
		int ready1 = state1 != null ? (state1.ready ? 1 : 0) : 0;
		int ready2 = state2 != null ? (state2.ready ? 1 : 0) : 0;
		int result = ready2 - ready1;
		if (result == 0) {
			int prio1 = state1 != null ? state1.priority : 0;
			int prio2 = state2 != null ? state2.priority : 0;
			result = prio2 - prio1;
			if (result == 0) {
				int pl1 = item1.getState().placed ? 1 : 0;
				int pl2 = item2.getState().placed ? 1 : 0;
				result = pl2 - pl1;
			}
		}
		return result;
	}

	LabelPriorityComparator(LabelPlacementThread t) {
		thread = t;
	}
	final LabelPlacementThread thread;
}
