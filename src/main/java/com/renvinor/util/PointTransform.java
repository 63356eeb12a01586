package com.renvinor.util;

import com.renvinor.geom.MapPos;

/** Interface defining a point projection. */
public interface PointTransform {
	/**
	 * Transforms a point in an arbitrary 2D space to projection space.
	 */
	public MapPos transform(MapPos xy);
}
