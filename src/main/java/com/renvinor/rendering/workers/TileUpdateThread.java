/*
 * Runs on its own low-priority thread that sleeps until scheduleUpdate sets a run time, then
 * rebuilds tile geometry for the current camera. Each run copies the renderer's state and
 * projection under setBusy and groups the visible, in-range sized overlays into TerrainTree
 * instances keyed by CacheKey. collectCandidates then gathers their nodes, and updateGroups builds
 * or reuses GeometryBuffers before a render is requested. ready, stopped and nextRunTime are
 * shared with caller threads under this object's monitor. markReady must come before
 * scheduleUpdate has any effect, and shutdown before dispose.
 */
package com.renvinor.rendering.workers;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapState;
import com.renvinor.geom.MapOptions;
import com.renvinor.layers.OverlayList;
import com.renvinor.layers.SizedOverlay;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.labels.TerrainTree;
import com.renvinor.render.geometry.GeometryBuffers;
import com.renvinor.render.geometry.QuadTreeNode;
import com.renvinor.projection.Projection;
import com.renvinor.threading.ThreadPool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Rebuilds geometry for visible sized overlays. Overlays are grouped into trees by CacheKey, and
 * both the trees and the built buffers are reused across runs.
 */
public final class TileUpdateThread extends Thread {

	private static final Comparator drawOrder = new DrawOrderComparator();
	/**
	 * Camera snapshot for the current run, read once under the renderer's lock.
	 */
	private MapState viewport;
	/**
	 * Compared with the next run's projection to detect a switch.
	 */
	private Projection lastProjection;
	private volatile boolean ready;
	private volatile boolean stopped;
	/**
	 * Long.MAX_VALUE means nothing is scheduled; otherwise it holds the time in ms at which the
	 * next run is due.
	 */
	private volatile long nextRunTime;
	private Map<com.renvinor.render.geometry.CacheKey, GeometryBuffers> bakedItems;
	private Map<CacheKey, TerrainTree> groups;
	/**
	 * Members of each tree for this run, looked up in updateGroups by a node's layer field.
	 */
	private Map<TerrainTree, List<SizedOverlay>> groupMembers;
	private List<SizedOverlay> unplaced;
	private MapRenderer renderer;
	private ThreadPool loaderPool;
	private OverlayList layers;
	private MapOptions options;

	public TileUpdateThread(MapRenderer renderer, MapContext env) {
		nextRunTime = Long.MAX_VALUE;
		bakedItems = new HashMap<com.renvinor.render.geometry.CacheKey, GeometryBuffers>();
		groups = new HashMap<CacheKey, TerrainTree>();
		groupMembers = new HashMap<TerrainTree, List<SizedOverlay>>();
		unplaced = new ArrayList<SizedOverlay>();
		this.renderer = renderer;
		loaderPool = env.loaderPool;
		layers = env.overlays;
		options = env.view;
		// The thread starts here with nextRunTime at Long.MAX_VALUE, so run waits without a
		// timeout until notified.
		setPriority(MIN_PRIORITY);
		start();
	}

	/**
	 * Cancels queued pool work first. It then gathers each overlay's build requests from the given
	 * nodes and builds buffers, reusing entries from the previous cache. Only requests used in
	 * this run survive into the new cache.
	 */
	private void updateGroups(List<QuadTreeNode> vector) {
		loaderPool.cancelAll();
		Map bakers = new HashMap();
		List dest;
		for (Iterator nodeIterator = vector.iterator(); nodeIterator.hasNext();) {
			QuadTreeNode node = (QuadTreeNode) nodeIterator.next();
			// Nodes whose layer field has no members in this run are skipped.
			List members = (List) groupMembers.get(node.layer);
			if (members == null)
				continue;
			for (Iterator memberIterator = members.iterator(); memberIterator.hasNext();) {
				SizedOverlay overlay = (SizedOverlay) memberIterator.next();
				dest = (List) bakers.get(overlay);
				if (dest == null) {
					// Sized for roughly one request per node; the +1 keeps capacity above zero.
					dest = new ArrayList(vector.size() + 1);
					bakers.put(overlay, dest);
				}

				// An overlay's list gathers requests from every node of its tree, in worklist
				// order.
				overlay.collectTiles(node, dest);
			}
		}

		Map oldCache = bakedItems;
		Map newCache = new HashMap();
		Iterator entryIterator = bakers.entrySet().iterator();
		do {
			if (!entryIterator.hasNext())
				break;
			java.util.Map.Entry entry = (java.util.Map.Entry) entryIterator.next();
			SizedOverlay overlay = (SizedOverlay) entry.getKey();
			List keys = (List) entry.getValue();
			List blds = new ArrayList(keys.size() + 1);
			Iterator keyIterator = keys.iterator();
			do {
				if (!keyIterator.hasNext())
					break;
				com.renvinor.render.geometry.CacheKey startKey = (com.renvinor.render.geometry.CacheKey) keyIterator.next();
				GeometryBuffers blder = (GeometryBuffers) oldCache.get(startKey);
				if (blder == null) {
					// Built only on a cache miss; hits share the earlier buffers.
					blder = startKey.node.layer.buildMesh(startKey);
				}
				// A key requested by two overlays is built once, and both get the same buffers.
				newCache.put(startKey, blder);
				blds.add(blder);
			} while (true);
			// The buffers keep the order in which the requests were collected.
			overlay.setTiles(blds);
		} while (true);
		// Replacing the map drops buffers no overlay asked for this run.
		bakedItems = newCache;
		// The work sits in the update clause: each invisible or out-of-range overlay gets an empty
		// buffer list.
		for (Iterator unplacedIterator = unplaced.iterator(); unplacedIterator.hasNext(); ((SizedOverlay) unplacedIterator.next()).setTiles(new ArrayList()))
			;
	}

	/**
	 * Returns every visible node from all trees in ascending priority order. Expired nodes are
	 * then appended only while the list is shorter than 64, so 70 visible nodes leave no room for
	 * any expired ones.
	 */
	private List<QuadTreeNode> collectCandidates() {

		PriorityQueue pickupQueue = new PriorityQueue(128, drawOrder);
		PriorityQueue deferredQueue = new PriorityQueue(128, drawOrder);
		QuadTreeNode node;
		for (Iterator treeIterator = groups.values().iterator(); treeIterator.hasNext();) {
			TerrainTree qtree = (TerrainTree) treeIterator.next();
			ArrayList nodes = new ArrayList(64);
			ArrayList expired = new ArrayList(64);
			// The tree takes this run's viewport before its nodes are read.
			qtree.updateView(viewport);
			qtree.collectVisibleNodes(nodes, expired);
			qtree.updateGridSizes(nodes);
			TerrainTree.propagateGridSizes(nodes);
			// Expired nodes below get the grid-size update and halving but not the propagation
			// step.
			TerrainTree.halveGridSizes(nodes);
			qtree.updateGridSizes(expired);
			TerrainTree.halveGridSizes(expired);
			pickupQueue.addAll(nodes);
			deferredQueue.addAll(expired);
		}

		// The +1 keeps the capacity above zero when both queues are empty.
		List worklist = new ArrayList(pickupQueue.size() + deferredQueue.size() + 1);
		while ((node = (QuadTreeNode) pickupQueue.poll()) != null) {
			worklist.add(node);
		}
		// expired nodes only fill up the list to 64 entries
		while (worklist.size() < 64) {
			node = (QuadTreeNode) deferredQueue.poll();
			if ((node == null)) {
				break;
			}
			worklist.add(node);
		}

		return worklist;
	}

	public final void markReady() {
		synchronized (this) {
			ready = true;
			notify();
		}
	}

	public final void scheduleUpdate(int delay) {
		synchronized (this) {
			if (ready) {
				// Keeps the earliest request: with a run due at now + 500, scheduleUpdate(0) moves
				// it to now, while a later deadline never postpones it; calls before markReady are
				// dropped.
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
			// Set and notified under the monitor, and run checks it again under the monitor before
			// waiting, so the wake-up is not lost.
			stopped = true;
			notify();
		}
	}

	/**
	 * The maps are cleared only after the thread has exited, so run never sees them emptied
	 * mid-pass.
	 */
	public final void dispose() {
		try {
			// Blocks until run has exited, so shutdown must have been called first; if
			// interrupted, nothing is cleared.
			join();
		} catch (InterruptedException interrupted) {
			return;
		}
		renderer = null;
		loaderPool = null;
		layers = null;
		options = null;
		bakedItems.clear();
		groups.clear();
		groupMembers.clear();
		unplaced.clear();
	}

	@Override
	public final void run() {
		do {
			if (stopped)
				break;
			long sleepTime = 0L;
			long now = System.currentTimeMillis();
			synchronized (this) {
				// sleepTime stays 0 on this branch, which selects the update path below.
				if (nextRunTime <= 1L + now) {
					nextRunTime = Long.MAX_VALUE;
				} else {
					sleepTime = nextRunTime;
				}
			}
			if (sleepTime == 0L) {
				Projection oldProjection = lastProjection;
				// getState and getProjection are read under the renderer's lock, so both belong to
				// the same camera.
				renderer.setBusy(true);
				try {
					viewport = renderer.getState();
					lastProjection = renderer.getProjection();
				} finally {
					renderer.setBusy(false);
				}

				// A new projection invalidates every built buffer and the trees built for the old one.
				if (lastProjection != oldProjection) {
					bakedItems.clear();
					groups.clear();
				}
				List layersList = layers.getSizedOverlays();
				// Trees are rebuilt per run from visible layers. Trees whose key no longer occurs
				// are dropped, and matching ones are reused from oldGroups.
				Map oldGroups = groups;
				Map newGroups = new HashMap();
				groupMembers.clear();
				unplaced.clear();
				Iterator layerIterator = layersList.iterator();
				do {
					if (!layerIterator.hasNext())
						break;
					SizedOverlay layer = (SizedOverlay) layerIterator.next();
					if (layer.isVisible() && layer.isInRange(viewport.zoom)) {
						// Overlays with equal keys share one tree.
						CacheKey key = new CacheKey(layer);
						TerrainTree grp = (TerrainTree) newGroups.get(key);
						if (grp == null) {
							grp = (TerrainTree) oldGroups.get(key);
							if (grp == null) {
								grp = new TerrainTree(layers.getCoordSystem(), key.projection, key.minZoom, key.maxZoom,
										lastProjection, key.interactive, options);
							}
							newGroups.put(key, grp);
						}
						List mlist = (List) groupMembers.get(grp);
						if (mlist == null) {
							mlist = new ArrayList();
							groupMembers.put(grp, mlist);
						}
						mlist.add(layer);
					} else {
						// Collected so updateGroups can give them empty buffers.
						unplaced.add(layer);
					}
				} while (true);
				// Trees whose keys did not occur in this run are dropped here.
				groups = newGroups;
				updateGroups(collectCandidates());
				// Requests a render after every pass, whether or not anything changed.
				renderer.requestRender();
				continue;
			}
			synchronized (this) {
				try {
					if (stopped)
						break;
					// sleepTime holds the due time, so a run due at now + 300 waits 300 ms, and
					// Long.MAX_VALUE waits for notify; the else branch above sets it only when
					// more than 1 ms away, so the timeout is at least 2 ms. An interrupt just
					// loops back to the checks.
					wait(sleepTime != Long.MAX_VALUE ? sleepTime - now : 0L);
				} catch (InterruptedException ignored) {
				}
			}
		} while (true);
	}

}
