/*
 * Builds a map key from an overlay's coordinate system, update flag and zoom range. Equality and
 * hashing use only the projection and the two zoom bounds, so overlays that differ only in the
 * interactive flag give equal keys.
 */
package com.renvinor.rendering.workers;

import com.renvinor.projections.Projection;
import com.renvinor.layers.SizedOverlay;

final class CacheKey {

	CacheKey(SizedOverlay layer) {
		projection = layer.getCoordSystem();
		// Stored for callers but left out of equals and hashCode.
		interactive = layer.update();
		minZoom = layer.getMinZoom();
		maxZoom = layer.getMaxZoom();
	}

	@Override
	public final boolean equals(Object obj) {
		boolean flag;
		if (obj == null || getClass() != obj.getClass()) {
			flag = false;
		} else {
			CacheKey otherKey = (CacheKey) obj;
			flag = projection.equals(otherKey.projection) && minZoom == otherKey.minZoom && maxZoom == otherKey.maxZoom;
		}
		return flag;
	}

	@Override
	public final int hashCode() {
		// Uses only compared fields, so equal keys always hash alike. For example, zooms 2 to 18 give
		// 2*24+18 = 66.
		return minZoom * 24 + maxZoom;
	}

	final Projection projection;
	final boolean interactive;
	final int minZoom;
	final int maxZoom;

}
