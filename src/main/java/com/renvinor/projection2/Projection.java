/*
 * Base for mappings between map positions and 3D points, with the mutable-output methods left to
 * subclasses. projectToPoint, unprojectPoint and surfaceNormal each allocate a scratch object, let
 * the subclass fill it, and wrap the result in a new value object. createConverter pairs this
 * projection with another system through a ProjectionConverter unless a subclass overrides it.
 */
package com.renvinor.projection2;

import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;
import com.renvinor.geom.MutableVector3D;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;

import java.util.List;

public abstract class Projection {
	public abstract double distance(Point3D point1, Point3D point2);

	public final Point3D projectToPoint(final MapPos mapPos) {
		final MutablePoint3D pos = new MutablePoint3D();
		project(mapPos.x, mapPos.y, mapPos.z, pos);
		return new Point3D(pos);
	}

	/**
	 * GridProjection overrides this to return its constant up vector directly.
	 */
	public Vector3D surfaceNormal(final Point3D point) {
		final MutableVector3D normal = new MutableVector3D();
		normalAt(point.x, point.y, point.z, normal);
		return new Vector3D(normal);
	}

	public CoordinateConverter createConverter(final com.renvinor.projections.Projection targetProjection) {
		return new ProjectionConverter(this, targetProjection);
	}

	public abstract void unproject(final double mx, final double my, final double mz, final MutableMapPos projPos);

	public abstract void project(final double px, final double py, final double pz, final MutablePoint3D point);

	public abstract void normalAt(final double px, final double py, final double pz, MutableVector3D normal);

	/**
	 * Implementations append three points to buf for each output triangle.
	 */
	public abstract void subdivideTriangle(final Point3D point1, final Point3D point2, final Point3D point3, final List buf);

	/**
	 * Implementations append a polyline to buf: the two endpoints for a short edge, with shared
	 * midpoints listed once when the edge is split.
	 */
	public abstract void subdivideEdge(final Point3D point1, final Point3D point2, final List buf);

	public abstract double[] modelMatrix(final MapPos point, final boolean modellingLatitude);

	public abstract double[] interpolateMatrix(final Point3D point1, final Point3D point2, final double ratio);

	public abstract double[] rotationMatrix(final Point3D point);

	public final MapPos unprojectPoint(final Point3D point) {
		final MutableMapPos projPos = new MutableMapPos();
		unproject(point.x, point.y, point.z, projPos);
		return new MapPos(projPos);
	}
}
