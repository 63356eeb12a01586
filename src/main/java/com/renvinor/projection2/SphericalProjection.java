/*
 * Maps longitude, latitude and height onto a sphere of radius radius * radiusScale and back. It
 * also supplies the sphere-specific geometry: arc distance, radial normals, local frames and
 * rotations between points. subdivideTriangle and subdivideEdge use distance to split anything
 * longer than a 5-degree arc, recursively, placing each new point on that sphere. The matrix
 * methods fill 16-element arrays, with the translation in elements 12 to 14.
 */
package com.renvinor.projection2;

import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;
import com.renvinor.geom.MutableVector3D;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.util.TileSizer;
import com.renvinor.util.MatrixUtils;

import java.util.List;

public final class SphericalProjection extends Projection {
	private final double radius;
	private final double radiusScale;

	public SphericalProjection() {
		super();
		this.radius = 6.378137E06;
		this.radiusScale = 0.0783927971443699;
	}

	@Override
	public final double distance(final Point3D pos1, final Point3D pos2) {
		// Only directions count. The angle between the normalised points becomes an arc length on
		// the radius * radiusScale sphere, and the clamp stops rounding from pushing the dot
		// product past plus or minus 1, where acos gives NaN.
		final Vector3D p1 = new Vector3D(pos1.x, pos1.y, pos1.z).normalized();
		final Vector3D p2 = new Vector3D(pos2.x, pos2.y, pos2.z).normalized();
		return (Math.acos(TileSizer.clamp(p1.x * p2.x + p1.y * p2.y + p1.z * p2.z, -1.0, 1.0)) * radius * radiusScale);
	}

	@Override
	public final void unproject(final double mx, final double my, final double mz, final MutableMapPos projPos) {
		// radiusMax is never below |mz|, so the asin argument stays within [-1, 1].
		final double radiusMax = Math.max(Math.abs(mx), Math.max(Math.abs(my), Math.max(Math.abs(mz), Math.sqrt(mx * mx + my * my + mz * mz))));
		final double latRad = Math.asin(mz / radiusMax);
		final double cosLat = Math.cos(latRad);
		// Dividing both atan2 arguments by the same positive cosLat leaves the angle unchanged.
		projPos.x = Math.atan2(my / radiusMax / cosLat, mx / radiusMax / cosLat) * (180.0 / Math.PI);
		projPos.y = latRad * (180.0 / Math.PI);
		// This inverts project's height step: a point at distance radius * radiusScale gets height
		// 0.
		projPos.z = radiusMax / radiusScale - radius;
	}

	@Override
	public final void project(final double px, final double py, final double pz, final MutablePoint3D p) {
		final double lonRad = px * (Math.PI / 180);
		final double latRad = py * (Math.PI / 180);
		// Example: (0, 0, 0) gives (radius * radiusScale, 0, 0), and longitude 90 turns that point
		// onto the y axis.
		final double radiusScaled = (radius + pz) * radiusScale;
		p.x = radiusScaled * Math.cos(latRad) * Math.cos(lonRad);
		p.y = radiusScaled * Math.cos(latRad) * Math.sin(lonRad);
		p.z = radiusScaled * Math.sin(latRad);
	}

	@Override
	public final void normalAt(final double px, final double py, final double pz, final MutableVector3D normal) {
		final double len = Math.sqrt(px * px + py * py + pz * pz);
		normal.x = px / len;
		normal.y = py / len;
		normal.z = pz / len;
	}

	@Override
	public final void subdivideTriangle(final Point3D a, final Point3D b, final Point3D c, final List buf) {
		final double abd = distance(a, b);
		final double bcd = distance(b, c);
		final double cad = distance(c, a);

		// stop once every edge spans less than 5 degrees of arc
		if (Math.max(abd, Math.max(bcd, cad)) < 5.0 * (this.radius * this.radiusScale) * Math.PI / 180.0) {
			buf.add(a);
			buf.add(b);
			buf.add(c);
		} else {
			// split the longest edge, which becomes point1-point2
			Point3D point1 = a;
			Point3D point2 = b;
			Point3D point3 = c;
			// Ties keep a-b as the edge to split, because only a strict maximum switches it.
			if (bcd > abd && bcd > cad) {
				point1 = b;
				point2 = c;
				point3 = a;
			}
			else if (cad > abd && cad > bcd) {
				point1 = c;
				point2 = a;
				point3 = b;
			}

			final Vector3D pos1 = new Vector3D(point1.x, point1.y, point1.z);
			final Vector3D pos2 = new Vector3D(point2.x, point2.y, point2.z);
			// The sum of the two endpoints points halfway along the arc between them. Rescaling it
			// to radius * radiusScale puts the midpoint on the sphere, whatever the endpoints'
			// heights.
			final Vector3D pos3 = new Vector3D(pos2.x + pos1.x, pos2.y + pos1.y, pos2.z + pos1.z);

			// Exactly opposite endpoints sum to zero and have no unique midpoint; the method then
			// returns without adding anything.
			if (pos3.length() == 0) {
				return;
			}

			final double scale = this.radius * this.radiusScale / pos3.length();
			final Point3D point4 = new Point3D(scale * pos3.x, scale * pos3.y, scale * pos3.z);
			// Both halves share point3, so each output triangle keeps the original third vertex,
			// and the split edge halves in arc each round.
			subdivideTriangle(point1, point4, point3, buf);
			subdivideTriangle(point4, point2, point3, buf);
		}
	}

	@Override
	public final void subdivideEdge(final Point3D a, final Point3D b, final List buf) {
		final double abd = distance(a, b);

		if (abd < 5.0 * (this.radius * this.radiusScale) * Math.PI / 180.0) {
			buf.add(a);
			buf.add(b);
		} else {
			final Point3D point1 = a;
			final Point3D point2 = b;

			final Vector3D v1 = new Vector3D(point1.x, point1.y, point1.z);
			final Vector3D v2 = new Vector3D(point2.x, point2.y, point2.z);
			final Vector3D v3 = new Vector3D(v2.x + v1.x, v2.y + v1.y, v2.z + v1.z);

			if (v3.length() == 0) {
				return;
			}

			final double scale = radius * radiusScale / v3.length();
			final Point3D point3 = new Point3D(scale * v3.x, scale * v3.y, scale * v3.z);
			// Traced for one split: the first half adds a and m, the remove leaves a, and the
			// second half adds m and b, giving a, m, b.
			subdivideEdge(point1, point3, buf);
			// the midpoint is added again by the second half
			buf.remove(buf.size() - 1);
			subdivideEdge(point3, point2, buf);
		}
	}

	@Override
	public final double[] modelMatrix(final MapPos point, final boolean modellingLatitude) {
		final double radPX = point.x * (Math.PI / 180);
		final double radPY = point.y * (Math.PI / 180);
		final double cosRadPX = Math.cos(radPX);
		final double sinRadPX = Math.sin(radPX);
		final double cosRadPY = Math.cos(radPY);
		final double sinRadPY = Math.sin(radPY);
		final MutablePoint3D pointPos = new MutablePoint3D();
		project(point.x, point.y, point.z, pointPos);

		// The three columns are east scaled by cos(latitude) (x1, y1, 0), north (x2, y2, z3) and
		// the outward radial (y1, y3, sinRadPY). Each is divided by its own length, then
		// multiplied by the same constant.
		final double x1 = -sinRadPX * cosRadPY;
		final double x2 = -cosRadPX * sinRadPY;
		final double y1 = cosRadPX * cosRadPY;
		final double y2 = -sinRadPX * sinRadPY;
		final double y3 = sinRadPX * cosRadPY;
		final double z3 = cosRadPY;

		final double xScale = 0.07957747154594767 / Math.sqrt(x1 * x1 + y1 * y1 + 0 * 0);
		final double yScale = 0.07957747154594767 / Math.sqrt(x2 * x2 + y2 * y2 + z3 * z3);
		final double zScale = 0.07957747154594767 / Math.sqrt(y1 * y1 + y3 * y3 + sinRadPY * sinRadPY);

		final double mat[] = new double[16];
		mat[0] = x1 * xScale;
		mat[1] = y1 * xScale;
		mat[2] = 0 * xScale;
		mat[3] = 0;
		mat[4] = x2 * yScale;
		mat[5] = y2 * yScale;
		mat[6] = z3 * yScale;
		mat[7] = 0;
		mat[8] = y1 * zScale;
		mat[9] = y3 * zScale;
		mat[10] = sinRadPY * zScale;
		mat[11] = 0;
		// The translation is the projected position of the point itself.
		mat[12] = pointPos.x;
		mat[13] = pointPos.y;
		mat[14] = pointPos.z;
		mat[15] = 1;

		return mat;
	}

	@Override
	public final double[] interpolateMatrix(final Point3D point1, final Point3D point2, final double ratio) {
		final Vector3D pos1 = new Vector3D(point1.x, point1.y, point1.z).normalized();
		final Vector3D pos2 = new Vector3D(point2.x, point2.y, point2.z).normalized();

		final Vector3D n = Vector3D.cross(pos1, pos2);
		// nearly parallel directions: fall back to a plain translation
		if (n.length() < 0.000001) {
			final double[] matrix = new double[16];
			MatrixUtils.translate(matrix, (point2.x - point1.x) * ratio, (point2.y - point1.y) * ratio, (point2.z - point1.z) * ratio);
			return matrix;
		} else {
			// This rotates pos1's direction toward pos2's about their common perpendicular by
			// ratio of the angle between them, written in column-major order.
			final Vector3D axis = n.normalized();
			final double angle = Math.acos(TileSizer.clamp(pos1.x * pos2.x + pos1.y * pos2.y + pos1.z * pos2.z, -1.0, 1.0));
			// The cosine and the sine of the partial angle.
			final double cos = Math.cos(angle * ratio);
			final double sin = Math.sin(angle * ratio);
			// scale blends linearly from 1 to |point2| / |point1|. At ratio 0 the matrix is the
			// identity, and at ratio 1 it maps point1 onto point2.
			final double scale = 1.0 * (1 - ratio) + new Vector3D(point2.x, point2.y, point2.z).length() / new Vector3D(point1.x, point1.y, point1.z).length() * ratio;

			final double[] matrix = new double[16];
			matrix[0] = axis.x * axis.x + (1 - axis.x * axis.x) * cos;
			matrix[4] = axis.y * axis.x * (1 - cos) - axis.z * sin;
			matrix[8] = axis.z * axis.x * (1 - cos) + axis.y * sin;
			matrix[12] = 0;
			matrix[1] = axis.x * axis.y * (1 - cos) + axis.z * sin;
			matrix[5] = axis.y * axis.y + (1 - axis.y * axis.y) * cos;
			matrix[9] = axis.z * axis.y * (1 - cos) - sin * axis.x;
			matrix[13] = 0;
			matrix[2] = axis.x * axis.z * (1 - cos) - axis.y * sin;
			matrix[6] = axis.y * axis.z * (1 - cos) + axis.x * sin;
			matrix[10] = (1 - axis.z * axis.z) * cos + axis.z * axis.z;
			matrix[14] = 0;
			matrix[3] = 0;
			matrix[7] = 0;
			matrix[11] = 0;
			matrix[15] = 1;

			// Only the first 12 elements are scaled, so element 15 stays 1.
			for (int i = 0; i < 12; i++) {
				matrix[i] *= scale;
			}

			return matrix;
		}
	}

	@Override
	public final double[] rotationMatrix(final Point3D point) {
		// Builds an orthonormal frame at the point: column 0 is horizontal, column 2 is the
		// point's direction, and column 1 completes the set. Example: (R, 0, 0) gives columns
		// (0,1,0), (0,0,1) and (1,0,0).
		final double x = point.x;
		final double y = point.y;
		final double z = point.z;
		final double x1 = -y;
		final double y1 = x;

		final double x1x1y1y1 = 1.0 / Math.sqrt(x1 * x1 + y1 * y1);
		final double xxyy = 1.0 / Math.sqrt(z * z + (x * x + y * y));
		final double yy = x1x1y1y1 * xxyy;

		final double[] matrix = new double[16];
		matrix[0] = x1 * x1x1y1y1;
		matrix[1] = y1 * x1x1y1y1;
		matrix[2] = 0 * x1x1y1y1;
		matrix[12] = 0.0;
		matrix[4] = -z * x * yy;
		matrix[5] = -z * y * yy;
		matrix[6] = (x * x + y * y) * yy;
		matrix[13] = 0;
		matrix[8] = x * xxyy;
		matrix[9] = y * xxyy;
		matrix[10] = z * xxyy;
		matrix[14] = 0.0;
		matrix[3] = 0;
		matrix[7] = 0;
		matrix[11] = 0;
		matrix[15] = 1;

		return matrix;
	}
}
