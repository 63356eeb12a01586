/*
 * Works out which part of the map surface the camera sees on a low-priority background thread, and
 * asks due vector layers for their elements in that area. Callers call markReady, then enqueue
 * layers with delays. run takes every layer whose deadline has passed and snapshots the renderer's
 * animation factor, viewport and projection. It then cancels pool tasks tokened by those layers,
 * computes the visible hull, requests elements and asks for a render. The hull is cached against
 * its sample points and reset when the projection changes; shutdown ends the loop and dispose
 * joins and drops references.
 */
package com.renvinor.rendering.workers;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.Frame;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.projection.Projection;
import com.renvinor.threading.ThreadPool;
import com.renvinor.util.MatrixUtils;
import com.renvinor.vectorlayers.VectorLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class SamplePointsThread extends Thread {

	private float scale;
	private MapState viewport;
	private Projection state;
	private volatile boolean started;
	private volatile boolean stopped;
	private List<Point3D> lastSamples;
	private Envelope lastHull;
	private List<DelayedItem> pending;
	private MapRenderer host;
	private ThreadPool painter;

	public SamplePointsThread(MapRenderer currentTask, MapContext env) {
		lastSamples = new ArrayList<Point3D>();
		lastHull = new Envelope(0.0D, 0.0D, 0.0D, 0.0D);
		pending = new LinkedList<DelayedItem>();
		host = currentTask;
		painter = env.decoderPool;
		setPriority(MIN_PRIORITY);
		start();
	}

	private void updateSamples(List layers) {
		double clip[] = new double[16];
		MatrixUtils.copy(clip, 0, viewport.inverseViewProjection);
		List ballpark = new ArrayList(12);
		// walk the 12 edges of the widened clip-space box and keep the points where they cross the surface
		for (int v = 0; v < 12; v++) {
			// Edges form three groups of four, one per axis. layer is the axis; ndc is a corner
			// with that axis bit clear, its other two bits taken from v; dx is the same corner
			// with the axis bit set. For example, v=5 gives layer 1, ndc 1 and dx 3, an edge along
			// y.
			int layer = v >> 2 & 3;
			int ndc = (v & 1) << (4 - layer >> 2) | (v & 2) << (5 - layer >> 2);
			int dx = ndc | 1 << layer;
			// A set corner bit picks the negative side. x and y reach 1.1 past the clip edge and z
			// stays at ±1; slots 4 to 7 hold the input and multiplyMV writes the product into
			// slots 0 to 3 before the divide by w.
			double start[] = { 0.0D, 0.0D, 0.0D, 0.0D, (ndc & 1) != 0 ? -1.1000000238418579D : 1.1000000238418579D,
					(ndc & 2) != 0 ? -1.1000000238418579D : 1.1000000238418579D,
					(ndc & 4) != 0 ? -1D : 1.0D, 1.0D };
			MatrixUtils.multiplyMV(start, 0, clip, 0, start, 4);
			Point3D startPt = new Point3D(start[0] / start[3], start[1] / start[3], start[2] / start[3]);
			double finish[] = { 0.0D, 0.0D, 0.0D, 0.0D, (dx & 1) != 0 ? -1.1000000238418579D : 1.1000000238418579D,
					(dx & 2) != 0 ? -1.1000000238418579D : 1.1000000238418579D, (dx & 4) != 0 ? -1D : 1.0D,
							1.0D };
			MatrixUtils.multiplyMV(finish, 0, clip, 0, finish, 4);
			Point3D finishPt = new Point3D(finish[0] / finish[3], finish[1] / finish[3], finish[2] / finish[3]);
			Vector3D ray = new Vector3D(startPt, finishPt);
			// Only ray parameters from 0 to 1 lie on the edge itself; for example, u=0.5 is its
			// midpoint.
			double hits[] = state.intersectRay(startPt, ray, true);
			int count = hits.length;
			for (int i = 0; i < count; i++) {
				double u = hits[i];
				if (u < 0.0D || u > 1.0D)
					continue;
				double x = startPt.x + ray.x * u;
				double y = startPt.y + ray.y * u;
				double z = startPt.z + ray.z * u;
				ballpark.add(new Point3D(x, y, z));
			}

		}

		Envelope hull;
		// An unchanged point list reuses the cached hull and skips toPolygon.
		if (ballpark.equals(lastSamples)) {
			hull = lastHull;
		} else {
			hull = state.toPolygon((Point3D[]) ballpark.toArray(new Point3D[ballpark.size()]));
			lastSamples = ballpark;
			lastHull = hull;
		}
		Frame frame = new Frame(hull, viewport, state.getMapper());
		Iterator layerIterator = layers.iterator();
		do {
			if (!layerIterator.hasNext())
				break;
			VectorLayer layer = (VectorLayer) layerIterator.next();
			// Only visible layers in range at the snapshot zoom are asked for elements.
			if (layer.isVisible() && layer.isInRange(viewport.zoom))
				layer.requestVisibleElements(frame);
		} while (true);
	}

	/**
	 * Returns false when the animation factor is zero, and run then skips the work; the dequeued
	 * layers are not put back.
	 */
	private boolean refreshState() {
		Projection oldState = state;
		host.setBusy(true);
		try {
			scale = host.getAnimationFactor();
			viewport = host.getState();
			state = host.getProjection();
		} finally {
			host.setBusy(false);
		}
		if (state != oldState) {
			// A new projection clears the cache so that the hull from the old one is not reused.
			lastSamples = new ArrayList<Point3D>();
			lastHull = new Envelope(0.0D, 0.0D, 0.0D, 0.0D);
		}
		return scale != 0.0F;
	}

	public final void markReady() {
		synchronized (this) {
			started = true;
			notify();
		}
	}

	/**
	 * Ignored before markReady. Each layer has at most one entry, matched by reference, and a
	 * repeat keeps the earlier deadline: an entry due at now+400 moves to now+100 after a delay of
	 * 100.
	 */
	public final void enqueue(VectorLayer task, int delay) {
		long schedule = System.currentTimeMillis() + (long) delay;
		synchronized (this) {
			if (started) {
				boolean found = false;
				Iterator iterator = pending.iterator();
				do {
					if (!iterator.hasNext())
						break;
					DelayedItem item = (DelayedItem) iterator.next();
					if (item.target == task) {
						found = true;
						item.deadline = Math.min(item.deadline, schedule);
						break;
					}
				} while (true);
				if (!found) {
					pending.add(new DelayedItem(task, schedule));
				}
				notify();
			}
		}
	}

	/**
	 * True as soon as every entry is taken, even while a pass is still running.
	 */
	public final boolean isIdle() {
		boolean flag;
		synchronized (this) {
			flag = pending.isEmpty();
		}
		return flag;
	}

	public final void shutdown() {
		synchronized (this) {
			stopped = true;
			notify();
		}
	}

	public final void dispose() {
		try {
			join();
		} catch (InterruptedException interrupted) {
			return;
		}
		host = null;
		painter = null;
	}

	@Override
	public final void run() {
		List layers = new ArrayList();
		do {
			if (stopped)
				break;
			long sleepTime = 0L;
			long now = System.currentTimeMillis();
			layers.clear();
			synchronized (this) {
				Iterator i = pending.iterator();
				do {
					if (!i.hasNext())
						break;
					DelayedItem item = (DelayedItem) i.next();
					// Due entries are removed before processing, so an enqueue during the pass
					// adds a new entry.
					if (item.deadline <= 1L + now) {
						layers.add(item.target);
						i.remove();
					} else if (sleepTime == 0L || item.deadline - now < sleepTime) {
						sleepTime = item.deadline - now;
					}
				} while (true);
				// With no future entry, the wait below becomes wait(0) and blocks until notified.
				sleepTime = sleepTime != 0L ? sleepTime : Long.MAX_VALUE;
			}
			if (!layers.isEmpty()) {
				if (refreshState()) {
					painter.cancelByTokens(layers);
					updateSamples(layers);
					host.requestRender();
				}
				// Rechecks the queue right away.
				continue;
			}
			synchronized (this) {
				try {
					// stopped is checked under the lock so a shutdown notify can't be missed
					// before the wait.
					if (stopped)
						break;
					wait(sleepTime != Long.MAX_VALUE ? sleepTime : 0L);
				} catch (InterruptedException ignored) {

				}
			}
		} while (true);
	}

}
