package com.renvinor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;

/** Utility methods for polygons and regions. */
public final class PolygonUtils {
	/**
	 * Transforms a 3D point with a matrix. Returns the transformed point.
	 */
	public static Point3D transformPoint(Point3D point, double[] matrix) {
		// Slots 0..3 hold the input vector and the product is read back from 4..7, so the two
		// halves must not overlap.
		double[] worldPos = new double[8];
		worldPos[0] = point.x;
		worldPos[1] = point.y;
		worldPos[2] = point.z;
		// w = 1 lets the matrix translation apply to a point.
		worldPos[3] = 1.0;
		MatrixUtils.multiplyMV(worldPos, 4, matrix, 0, worldPos, 0);
		// Perspective divide by the resulting w; a w of zero gives infinite or NaN coordinates.
		worldPos[4] /= worldPos[7];
		worldPos[5] /= worldPos[7];
		worldPos[6] /= worldPos[7];
		return new Point3D(worldPos[4], worldPos[5], worldPos[6]);
	}

	/**
	 * Transforms a 3D vector with a matrix. Returns the transformed vector.
	 */
	public static Vector3D transformVector(Vector3D point, double[] matrix) {
		double[] worldPos = new double[8];
		worldPos[0] = point.x;
		worldPos[1] = point.y;
		worldPos[2] = point.z;
		// w = 0 makes a direction ignore translation, so there is no divide afterwards.
		worldPos[3] = 0.0;
		MatrixUtils.multiplyMV(worldPos, 4, matrix, 0, worldPos, 0);
		return new Vector3D(worldPos[4], worldPos[5], worldPos[6]);
	}
	
	/**
	 * Adds border points along a transformed edge wherever the transformed
	 * curve bulges out of the straight line between its end points.
	 */
	private static void subdivideEdge(final PointTransform transformer, final double sign, double tolerance, 
			double x, double y, double dx, double dy,
			MapPos tmin, MapPos tmax,
			List borderPoints, int depth) {
		// Walks along one transformed edge. Each level halves the source step and doubles the
		// tolerance, and depth bounds the recursion.
		MapPos tbase = tmin;
		for (; depth > 0; depth--) {
			double tdx = tmax.x - tbase.x;
			double tdy = tmax.y - tbase.y;
			double len = Math.sqrt(tdx * tdx + tdy * tdy);
			if (len < tolerance) {
				break;
			}

			MapPos tcurve = transformer.transform(new MapPos(x + dx, y + dy));
			// Signed distance of the transformed sample from the chord tbase-tmax. sign makes an
			// outward bulge positive for either winding.
			double tdist = sign * (tdx * (tcurve.y - tbase.y) - tdy * (tcurve.x - tbase.x)) / len;
			// Written negated so that a NaN distance also stops the walk.
			if (!(tdist > tolerance)) {
				break;
			}

			// Position of the sample's foot on the chord, clamped to the segment.
			double tt = TileSizer.clamp(
					(tdx * (tcurve.x - tbase.x) + tdy * (tcurve.y - tbase.y)) / (tdx * tdx + tdy * tdy), 0.0, 1.0);
			MapPos tproj = new MapPos(tbase.x + tdx * tt, tbase.y + tdy * tt);

			// Pushes the border point 20% beyond the sample, away from the chord, so the hull also
			// covers the curve between samples.
			MapPos tborder = new MapPos(tproj.x + (tcurve.x - tproj.x) * 1.2, tproj.y + (tcurve.y - tproj.y) * 1.2);
		
			// The first half of the span is refined before this point is added; the loop then
			// carries on with the second half from tborder.
			subdivideEdge(transformer, sign, 2.0 * tolerance, x, y, 0.5 * dx, 0.5 * dy, tbase, tborder, borderPoints, depth - 1);
			borderPoints.add(tborder);
			
			tolerance = 2.0 * tolerance;
			x += dx;
			y += dy;
			dx = 0.5 * dx;
			dy = 0.5 * dy;
			tbase = tborder;
		}
	}

	/**
	 * Computes the winding order of hole-less polygon.
	 * 
	 * @param polygon
	 *            a set of polygon vertices
	 * @return the winding order of polygon. True if vertices are CW ordered,
	 *         false otherwise.
	 */
	public static boolean isClockwise(MapPos[] polygon) {
		// Decided by the first vertex whose turn is not collinear. Empty or fully collinear input
		// returns true.
		for (int offset = 0; offset < polygon.length; offset++) {
			MapPos point1 = polygon[(offset + polygon.length - 1) % polygon.length];
			MapPos point2 = polygon[offset];
			MapPos point3 = polygon[(offset + 1) % polygon.length];
			double det = ((point2.x - point1.x) * (point3.y - point2.y) - (point2.y - point1.y) * (point3.x - point2.x));
			if (det < 0) {
				return true;
			}
			else if (det > 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Verifies whether two polygons overlap.
	 * This method assumes that the polygons must be convex.
	 * 
	 * @param a polygon A
	 * @param b polygon B
	 * @return true if polygons overlap, false otherwise
	 */
	public static boolean sameConvexRegion(MapPos[] a, MapPos b[]) {
		// Both directions are needed: the pair counts as overlapping only if no edge of either
		// polygon has all of the other's vertices outside it.
		return isInsideHalfPlanes(a, b) && isInsideHalfPlanes(b, a);
	}
	
	/**
	 * Computes the convex hull of given points after transforming them.
	 * Edges are subdivided so that the hull follows the transform.
	 * 
	 * @param points set of points
	 * @param transform transform to apply to the points
	 * @return the convex hull of the transformed points. Returns the bounding box
	 *         of the transformed points if it is not finite.
	 */
	public static MapPos[] transformedHull(final MapPos[] points, final PointTransform transform) {
		// Source edges longer than this are split. For example, an edge of length 120000 gives
		// ceil(2.4) = 3 steps, each a quarter of the edge.
		float MAX_EDGE_LENGTH = 50000;
		double MAX_TOLERANCE = 1e-7;
		
		final MapPos[] projected = new MapPos[points.length];
		for (int i = 0; i < points.length; i++) {
			projected[i] = transform.transform(points[i]);
		}
		
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (MapPos point : projected) {
			minX = Math.min(minX, point.x);
			maxX = Math.max(maxX, point.x);
			minY = Math.min(minY, point.y);
			maxY = Math.max(maxY, point.y);
		}
		// If any coordinate is infinite, the bounding box is returned instead of a hull.
		if (Double.isInfinite(minX) || Double.isInfinite(maxX) || Double.isInfinite(minY) || Double.isInfinite(maxY)) {
			return new MapPos[] {
					new MapPos(minX, minY),
					new MapPos(maxX, minY),
					new MapPos(maxX, maxY),
					new MapPos(minX, maxY)
			};
		}

		// Matches the distance sign in subdivideEdge to this polygon's winding.
		final double sign = PolygonUtils.isClockwise(projected) ? 1.0 : -1.0;
		
		// Subdivide polygon edges according to projection transform
		final List borderPoints = new ArrayList(projected.length * 2 + 1);
		for (int i = 0; i < points.length; i++) {
			// j wraps to 0, so the closing edge from the last vertex to the first is included. An
			// edge of length zero gives no steps and adds only its vertex.
			int j = (i + 1) % points.length;

			final MapPos smin = points[i];
			final MapPos smax = points[j];
			final MapPos tmin = projected[i];
			final MapPos tmax = projected[j];
			
			borderPoints.add(tmin);
			
			double dx = smax.x - smin.x;
			double dy = smax.y - smin.y;
			int stepCount = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy) / MAX_EDGE_LENGTH);
			
			for (int k = 0; k < stepCount; k++) {
				double dt = (double) k / (stepCount + 1);
				
				subdivideEdge(transform, sign, MAX_TOLERANCE,
						smin.x + dx * dt, smin.y + dy * dt,
						dx / (stepCount + 1), dy / (stepCount + 1),
						tmin, tmax,
						borderPoints,
						8);
			}
		}

		// The hull drops the border points that end up inside.
		return PolygonUtils.convexHull((MapPos[]) borderPoints.toArray(new MapPos[borderPoints.size()]));
	}

	/**
	 * Returns false as soon as some edge of polygon has every point of b strictly on its outer
	 * side, because that edge separates them.
	 */
	private static boolean isInsideHalfPlanes(MapPos[] polygon, MapPos b[]) {
		float sign = isClockwise(polygon) ? -1.0f : 1.0f;
		for (int ptA = 0; ptA < polygon.length; ptA++) {
			MapPos ptAVal = polygon[ptA];
			MapPos ptBVal = polygon[(ptA + 1) % polygon.length];
			
			boolean inside = false;
			for (int ptB = 0; ptB < b.length; ptB++) {
				MapPos pt = b[ptB];
				double cross = (ptBVal.x - ptAVal.x) * (pt.y - ptAVal.y) - (ptBVal.y - ptAVal.y) * (pt.x - ptAVal.x);
				// >= 0 means a point lying on the edge line counts as inside.
				if (cross * sign >= 0) {
					inside = true;
					break;
				}
			}
			if (!inside) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Computes the convex hull of given points.
	 * 
	 * This algorithm is known as Andrew's monotone chain convex hull algorithm.
	 * 
	 * @param points
	 *            the polygon for which the convexHull must be found
	 * @return the set of convex polygon vertices
	 */
	public static MapPos[] convexHull(final MapPos[] points) {
		// Sorts a copy so the caller's array order is kept.
		final MapPos[] p = points.clone();
		// The two chains together hold at most 2n entries, including the repeated start point.
		final MapPos[] h = new MapPos[points.length * 2]; // returned hull

		// - 1 sort the points coordinates
		Arrays.sort(p, new PointComparator());

		// 2 build the lower hull
		int k = 0;
		for (int i = 0; i < points.length; i++) {
			while (k >= 2) {
				final double cross = (h[k - 1].x - h[k - 2].x) * (p[i].y - h[k - 2].y)
						- (h[k - 1].y - h[k - 2].y) * (p[i].x - h[k - 2].x);

				// Only turns with a negative cross product are kept. Collinear points are dropped,
				// and the output winds clockwise in y-up axes.
				if (cross < 0) {
					break;
				}

				k--;
			}

			h[k++] = p[i];

		}

		// 3 build upper hull
		for (int i = points.length - 2, t = k + 1; i >= 0; i--) {
			while (k >= t) {
				final double cross = (h[k - 1].x - h[k - 2].x) * (p[i].y - h[k - 2].y)
						- (h[k - 1].y - h[k - 2].y) * (p[i].x - h[k - 2].x);

				if (cross < 0) {
					break;
				}

				k--;
			}

			h[k++] = p[i];

		}

		//4. remove duplicates
		int length = k;
		// Removes entries equal to their cyclic predecessor. A single input point equals itself,
		// so one-point input yields an empty array.
		for (int i = 0; i < length;) {
			final int j =(i + length -  1)% length;
			if(h[i].equals(h[j])){
				for(int m = i + 1; m< length; m++){
					h[m -1] = h[m];
				}
				--length;
			}else{
				++i;
			}
		}
		  
		
		// 5. Resize the array of points to exclude the not-used vertices
		final MapPos[] r = new MapPos[length];
		System.arraycopy(h, 0, r, 0, length);

		return r;
	}
	
}
