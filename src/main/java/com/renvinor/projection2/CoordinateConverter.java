/*
 * Two-way conversion between map positions and 3D points; each result is written into a
 * caller-supplied object.
 */
package com.renvinor.projection2;

import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;

public interface CoordinateConverter {
	void unproject(final double mx, final double my, final double z, final MutableMapPos projPos);

	void project(final double px, final double py, final MutablePoint3D point);
}
