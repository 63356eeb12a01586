package com.renvinor.rendering.workers;

import com.renvinor.projections.Projection;
import com.renvinor.layers.SizedOverlay;

/**
 * Groups layers that can share one tree. equals ignores interactive, so layers differing only in
 * that flag share the tree built with the first one's flag.
 */
final class CacheKey {

	CacheKey(SizedOverlay layer) {
		anchor = layer.getCoordSystem();
		interactive = layer.update();
		gridX = layer.getMinZoom();
		gridY = layer.getMaxZoom();
	}

	@Override
	public final boolean equals(Object obj) {
		boolean flag;
		if (obj == null || getClass() != obj.getClass()) {
			flag = false;
		} else {
			CacheKey otherKey = (CacheKey) obj;
			flag = anchor.equals(otherKey.anchor) && gridX == otherKey.gridX && gridY == otherKey.gridY;
		}
		return flag;
	}

	@Override
	public final int hashCode() {
		// Uses only compared fields, so equal keys always hash alike. For example, 256 × 256 gives
		// 256*24+256 = 6400.
		return gridX * 24 + gridY;
	}

	final Projection anchor;
	final boolean interactive;
	final int gridX;
	final int gridY;

}
