/*
 * Flat projection. A point goes through the extent's projectInto, is shifted so the centre of the
 * extent's bounds becomes 0, and is multiplied by the scale fields; unproject reverses that step
 * and ends with the extent's unprojectInto. Normals, rotations and subdivision are trivial because
 * the grid is flat. createConverter hands out a cached GridConverter that reads this object's
 * package-private origin and scale fields.
 */
package com.renvinor.projection2;

import com.renvinor.geom.Bounds;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;
import com.renvinor.geom.MutableVector3D;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.util.MatrixUtils;

import java.util.List;

public final class GridProjection extends Projection {
	/**
	 * Built once in the constructor and returned by createConverter whenever the requested system
	 * equals the extent.
	 */
	private final CoordinateConverter converter;
	private final com.renvinor.projections.Projection extent;
	final double scaleY;
	final double scaleZ;
	private final double falseEasting;
	private final double radius;
	final double scaleX;
	final double originY;
	final double originX;

	public GridProjection(final com.renvinor.projections.Projection extent) {
		super();
		this.converter = new GridConverter(this);
		this.extent = extent;
		this.radius = 6.378137E06;
		this.falseEasting = 500000.0;
		final Bounds extentBounds = extent.getBounds();
		// the shorter side of the extent is mapped to 1E06 grid units
		this.scaleX = 1E06 / Math.min(extentBounds.width(), extentBounds.height());
		// y uses the same factor, so the grid is not stretched; for example, width 2000 and height
		// 1000 give 1E06 / 1000 = 1000 on both axes.
		this.scaleY = scaleX;
		this.scaleZ = 0.024953202336653373;
		this.originX = extentBounds.left + extentBounds.width() / 2.0;
		this.originY = extentBounds.bottom + extentBounds.height() / 2.0;
	}

	@Override
	public final double distance(final Point3D point1, final Point3D point2) {
		final Vector3D delta = new Vector3D(point1, point2);
		return delta.length();
	}

	@Override
	public final Vector3D surfaceNormal(final Point3D point) {
		return GridProjection.UP_AXIS;
	}

	public final com.renvinor.projections.Projection getExtent() {
		return extent;
	}

	@Override
	public final CoordinateConverter createConverter(final com.renvinor.projections.Projection extent) {
		// The cached converter fits only the extent it was built for; any other system goes
		// through the generic ProjectionConverter.
		if (extent.equals(this.extent)) {
			return converter;
		}
		return super.createConverter(extent);
	}

	@Override
	public final void unproject(final double mx, final double my, final double mz, final MutableMapPos projPos) {
		final double adjMx = mx / scaleX + originX;
		final double adjMy = my / scaleY + originY;
		final double adjMz = mz / scaleZ;
		extent.unprojectInto(adjMx, adjMy, adjMz, projPos);
	}

	@Override
	public final void project(final double px, final double py, final double pz, final MutablePoint3D pointPos) {
		final MutableMapPos projPos = new MutableMapPos();
		extent.projectInto(px, py, pz, projPos);
		// Example with the bounds above: a point on the left edge, at originX - 1000, gives mx =
		// -1000 * 1000 = -1E06.
		final double mx = (projPos.x - originX) * scaleX;
		final double my = (projPos.y - originY) * scaleY;
		final double mz = projPos.z * scaleZ;
		pointPos.x = mx;
		pointPos.y = my;
		pointPos.z = mz;
	}

	@Override
	public final void normalAt(double px, double py, double pz, final MutableVector3D normal) {
		normal.x = GridProjection.UP_AXIS.x;
		normal.y = GridProjection.UP_AXIS.y;
		normal.z = GridProjection.UP_AXIS.z;
	}

	@Override
	public final void subdivideTriangle(final Point3D point1, final Point3D point2, final Point3D point3, final List buf) {
		// No subdivision is needed on a flat grid, so the triangle goes into buf unchanged, in the
		// same three-points-per-triangle form SphericalProjection produces.
		buf.add(point1);
		buf.add(point2);
		buf.add(point3);
	}

	@Override
	public final void subdivideEdge(final Point3D point1, final Point3D point2, final List buf) {
		buf.add(point1);
		buf.add(point2);
	}

	@Override
	public final double[] modelMatrix(final MapPos mapPos, final boolean modellingLatitude) {
		final MutablePoint3D point = new MutablePoint3D();
		// The translation comes from this grid's own project. The rest is a clone of the extent's
		// scale matrix, so the multiplications below never write into the array the extent
		// returned.
		project(mapPos.x, mapPos.y, mapPos.z, point);
		double[] scaleMatrix;
		if (modellingLatitude) {
			scaleMatrix = extent.getScaleMatrix(mapPos.y).clone();
		} else {
			scaleMatrix = extent.getScaleMatrix(0).clone();
		}
		// rescale the extent's matrix from degrees / radius units to grid units
		scaleMatrix[0] *= (falseEasting / 180.0);
		scaleMatrix[4] *= (falseEasting / 180.0);
		scaleMatrix[8] *= (falseEasting / 180.0);
		scaleMatrix[12] *= (falseEasting / 180.0);
		scaleMatrix[1] *= (falseEasting / 180.0);
		scaleMatrix[5] *= (falseEasting / 180.0);
		scaleMatrix[9] *= (falseEasting / 180.0);
		scaleMatrix[13] *= (falseEasting / 180.0);
		// The z row gets its own factor, falseEasting / (PI * radius), while the x and y rows
		// above use 500000 / 180, about 2777.8.
		scaleMatrix[2] *= (falseEasting / (Math.PI * radius));
		scaleMatrix[6] *= (falseEasting / (Math.PI * radius));
		scaleMatrix[10] *= (falseEasting / (Math.PI * radius));
		scaleMatrix[14] *= (falseEasting / (Math.PI * radius));
		// The projected point is added after the scaling, so the point itself is not rescaled.
		scaleMatrix[12] += point.x;
		scaleMatrix[13] += point.y;
		scaleMatrix[14] += point.z;

		return scaleMatrix;
	}

	@Override
	public final double[] interpolateMatrix(final Point3D point1, final Point3D point2, final double ratio) {
		final Vector3D delta = new Vector3D(point1, point2);
		final double[] mat = new double[16];
		// A pure translation by ratio of the way from point1 to point2; for example, ratio 0.5
		// from (0,0,0) to (10,4,0) shifts by (5,2,0).
		MatrixUtils.translate(mat, delta.x * ratio, delta.y * ratio, delta.z * ratio);
		return mat;
	}

	@Override
	public final double[] rotationMatrix(final Point3D pointPos) {
		return GridProjection.IDENTITY_MATRIX;
	}

	private static final Vector3D UP_AXIS;
	private static final double[] IDENTITY_MATRIX;

	static {
		UP_AXIS = new Vector3D(0.0, 0.0, 1.0);
		IDENTITY_MATRIX = new double[] { 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
	}
}
