/*
 * Orders MapPos points by x, breaking ties by y; convexHull sorts its points with it before
 * building the lower and upper hulls.
 */
package com.renvinor.util;

import java.util.Comparator;

import com.renvinor.geom.MapPos;

final class PointComparator implements Comparator {
	@Override
	public final int compare(final Object o1, final Object o2) {
		final MapPos point1 = (MapPos) o1;
		final MapPos point2 = (MapPos) o2;

		final double x1 = point1.x;
		final double x2 = point2.x;

		// Double.compare ranks -0.0 below 0.0 and NaN above every value, so the sort gets a
		// consistent total order.
		final int comparisionX = Double.compare(x1, x2);

		if (comparisionX == 0) {
			final double y1 = point1.y;
			final double y2 = point2.y;
			return Double.compare(y1, y2);
		}
		return comparisionX;
	}
}
