/*
 * The geometry of one segment, computed once from two points; only the normal is left open for the
 * builder to fill in afterwards.
 */
package com.renvinor.nml;

import com.renvinor.geom.Point3D;

/**
 * A line segment in base space with its unit direction, its length and the unit normal in the
 * surface plane that line widths are measured along.
 */
public final class LineSegment {
	public final double startX, startY, startZ;
	public final double endX, endY, endZ;
	public final float dirX, dirY, dirZ;
	public float normalX, normalY, normalZ;
	public final double length;
	public final Object data;

	public LineSegment(Point3D start, Point3D end, Object data) {
		startX = start.x;
		startY = start.y;
		startZ = start.z;
		endX = end.x;
		endY = end.y;
		endZ = end.z;
		// Example: (0,0,0) to (3,4,0) gives length 5 and direction (0.6, 0.8, 0).
		length = Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY) + (endZ - startZ) * (endZ - startZ));
		// A zero-length segment gets scale 0 and so direction (0,0,0), with no division by zero.
		double scale = length > 0 ? 1.0 / length : 0.0;
		dirX = (float) ((endX - startX) * scale);
		dirY = (float) ((endY - startY) * scale);
		dirZ = (float) ((endZ - startZ) * scale);
		this.data = data;
	}
}
