/*
 * Runs label placement on a low-priority background thread. Callers call markReady, then
 * scheduleUpdate with a delay. When the earliest requested time arrives, run snapshots the
 * renderer's state and projection, gathers markers from visible in-range layers and places their
 * labels, and asks for a redraw if anything changed. Markers from each vector tile layer are
 * placed as their own group, and markers from toggleable layers together as one last group.
 * shutdown ends the loop, and dispose joins the thread before dropping its references.
 */
package com.renvinor.rendering.workers;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapState;
import com.renvinor.labeling.LabelState;
import com.renvinor.layers.Overlay;
import com.renvinor.layers.OverlayList;
import com.renvinor.nml.Marker;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.labels.LabelPlacer;
import com.renvinor.projection.Projection;
import com.renvinor.vectorlayers.ToggleableLayer;
import com.renvinor.vectorlayers.VectorTileLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public final class LabelPlacementThread extends Thread {

	private MapState viewport;
	private Projection lastProjection;
	private LabelPlacer placer;
	/**
	 * Scheduling requests are ignored until markReady sets this.
	 */
	private volatile boolean ready;
	private volatile boolean stopped;
	/**
	 * Absolute due time in milliseconds; Long.MAX_VALUE means nothing is scheduled, which isIdle
	 * reports.
	 */
	private volatile long nextRunTime = Long.MAX_VALUE;
	private OverlayList layers;
	private MapRenderer renderer;

	public LabelPlacementThread(MapRenderer currentTask, MapContext env) {
		layers = env.overlays;
		renderer = currentTask;
		setPriority(MIN_PRIORITY);
		start();
	}

	/**
	 * Does nothing unless at least one marker is unplaced or has a label that is not ready; then
	 * every labelled marker is re-placed in priority order. Returns true if any marker went
	 * through line placement and was placed before or is placed now.
	 */
	private boolean placeLabels(List elements) {
		boolean updated = false;

		boolean missing = false;
		Iterator iterator = elements.iterator();
		do {
			if (!iterator.hasNext())
				break;
			Marker item = (Marker) iterator.next();
			if (!item.getState().placed
					|| item.getState().label != null && !((LabelState) item.getState().label).ready) {
				missing = true;
				break;
			}
		} while (true);
		if (missing) {

			// The capacity is kept at one or more, which PriorityQueue requires; markers without
			// label state are never queued.
			PriorityQueue queue = new PriorityQueue(elements.size() + 1, new LabelPriorityComparator(this));
			Iterator candidates = elements.iterator();
			do {
				if (!candidates.hasNext())
					break;
				Marker item = (Marker) candidates.next();
				if (item.getState().label != null) {
					queue.add(item);
				}
			} while (true);

			// The placer is aimed at the snapshot viewport and emptied before each group.
			placer.setMapState(viewport);
			placer.clear();
			Marker item;
			while ((item = (Marker) queue.poll()) != null) {
				boolean wasPlaced = item.getState().placed;
				// A marker that was already placed tries placePoint first; an unplaced marker, or
				// one whose point placement fails, goes to placeLine, and that result becomes its
				// placed flag.
				if (!wasPlaced || !placer.placePoint(item)) {
					boolean isPlaced = placer.placeLine(item);
					if (isPlaced || wasPlaced) {
						updated = true;
					}
					item.getState().placed = isPlaced;
				}
			}
		}
		return updated;
	}

	public final void markReady() {
		synchronized (this) {
			ready = true;
			notify();
		}
	}

	/**
	 * Keeps the earliest requested time. For example, with a run due at now+500, a delay of 200
	 * moves it to now+200, while a delay of 800 leaves it unchanged; notify makes run recompute
	 * its wait.
	 */
	public final void scheduleUpdate(int delay) {
		synchronized (this) {
			if (ready) {
				nextRunTime = Math.min(nextRunTime, System.currentTimeMillis() + (long) delay);
				notify();
			}
		}
	}

	public final boolean isIdle() {
		boolean flag;
		synchronized (this) {
			flag = nextRunTime == Long.MAX_VALUE;
		}
		return flag;
	}

	public final void shutdown() {
		synchronized (this) {
			stopped = true;
			notify();
		}
	}

	/**
	 * Meant to follow shutdown. If the join is interrupted, the references are kept.
	 */
	public final void dispose() {
		try {
			join();
		} catch (InterruptedException interrupted) {
			return;
		}
		renderer = null;
		layers = null;
	}

	@Override
	public final void run() {
		do {
			if (stopped)
				break;
			long now = System.currentTimeMillis();
			long sleepTime;
			synchronized (this) {
				// A time due within one millisecond counts as due. Resetting to Long.MAX_VALUE
				// before the work starts lets a request that arrives during the pass schedule
				// another one.
				if (nextRunTime <= 1L + now) {
					sleepTime = 0L;
					nextRunTime = Long.MAX_VALUE;
				} else {
					// Holds the absolute target time here; the wait below turns it into a delay.
					sleepTime = nextRunTime;
				}
			}
			if (sleepTime == 0L) {
				// The renderer is flagged busy only while the snapshot is read, and finally clears
				// the flag even if a read throws.
				Projection oldProjection = lastProjection;
				renderer.setBusy(true);
				try {
					viewport = renderer.getState();
					lastProjection = renderer.getProjection();
				} finally {
					renderer.setBusy(false);
				}

				// The placer is rebuilt only when the projection reference changes.
				if (lastProjection != oldProjection) {
					placer = new LabelPlacer(lastProjection.getMapper());
				}
				MapState state = renderer.getState();
				List<Marker> elements = new ArrayList<Marker>();
				boolean updated = false;
				Iterator layerIterator = layers.getOverlays().iterator();
				do {
					if (!layerIterator.hasNext())
						break;
					Overlay layer = (Overlay) layerIterator.next();
					if (layer.isVisible() && layer.isInRange(state.zoom)) {
						if (layer instanceof ToggleableLayer) {
							List sub = ((ToggleableLayer) layer).getElements();
							if (sub != null) {
								elements.addAll(sub);
							}
						} else if (layer instanceof VectorTileLayer) {
							List<Marker> tileElements = new ArrayList<Marker>();
							Iterator sublayerIterator = ((VectorTileLayer) layer).sublayers.iterator();
							do {
								if (!sublayerIterator.hasNext())
									break;
								ToggleableLayer sub = (ToggleableLayer) sublayerIterator.next();
								List subElements = sub.getElements();
								if (subElements != null) {
									tileElements.addAll(subElements);
								}
							} while (true);
							// Each tile layer's markers are placed as a separate group.
							updated |= placeLabels(tileElements);
						}
					}
				} while (true);
				updated |= placeLabels(elements);
				if (updated) {
					renderer.requestRender();
				}
				// Loops straight back so that a request made during the pass is seen without
				// waiting.
				continue;
			}
			synchronized (this) {
				try {
					if (stopped)
						break;
					// stopped is checked under the lock so a shutdown notify can't slip in before
					// the wait. wait(0) blocks until notified; otherwise a target of now+300 waits
					// 300 ms.
					wait(sleepTime != Long.MAX_VALUE ? sleepTime - now : 0L);
				} catch (InterruptedException ignored) {

				}
			}
		} while (true);
	}

}
