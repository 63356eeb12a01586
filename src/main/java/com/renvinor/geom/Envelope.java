/*
 * Holds an immutable axis-aligned box, optionally with a polygon corner list lying inside it. Both
 * contains and intersects check the box first, and only when a polygon is present do they go on to
 * per-edge cross products or PolygonUtils.sameConvexRegion. For an envelope without a polygon,
 * toPolygon supplies the four box corners. Equality and hashing also go through toPolygon, so the
 * order of the corners matters.
 */
package com.renvinor.geom;

import com.renvinor.util.PolygonUtils;

import java.util.Arrays;

/** An axis-aligned rectangle, optionally backed by a convex polygon. */
public class Envelope {
	/**
	 * Null unless the polygon constructor got finite bounds; it then holds a clone, so later
	 * writes to the caller's array leave it unchanged.
	 */
	private final MapPos[] polygon;
	public final double minX, minY, maxX, maxY;
	
	/** Creates a point. */
	public Envelope(final double x, final double y) {
		this.minX = this.maxX = x;
		this.minY = this.maxY = y;
		this.polygon = null;
	}

	/** Creates a rectangle. */
	public Envelope(final double minX, final double maxX,
			final double minY, final double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.polygon = null;
	}

	/** Copy constructor. */
	public Envelope(final MutableEnvelope other) {
		this.minX = other.minX;
		this.minY = other.minY;
		this.maxX = other.maxX;
		this.maxY = other.maxY;
		this.polygon = null;
	}
	
	/** Polygon constructor. */
	public Envelope(final MapPos[] polygon) {
		// Bounds start inverted so that the first point sets all four of them; an empty array
		// leaves min at Double.MAX_VALUE and max at -Double.MAX_VALUE.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (MapPos p : polygon) {
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);			
		}		
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		// Any infinite coordinate drops the polygon and keeps only the box; an empty array passes
		// this test because MAX_VALUE is finite.
		this.polygon = (Double.isInfinite(minX) || Double.isInfinite(maxX)
				|| Double.isInfinite(minY) || Double.isInfinite(maxY)) ? null
				: polygon.clone();
	}

	/** Returns a polygon that represents the envelope. */
	private MapPos[] toPolygon() {
		// Box corners go (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY); a polygon envelope
		// equals a plain box only if its corners match this order.
		return (polygon != null ? polygon : new MapPos[] { new MapPos(minX,
				minY), new MapPos(minX, maxY), new MapPos(maxX, maxY),
				new MapPos(maxX, minY), });
	}

	/** Returns the left coordinate. */
	public final double getMinX() {
		return minX;
	}

	/** Return whether the other rectangle is entirely contained in this rectangle. */
	public final boolean contains(final Envelope other) {
		// Box test: fails as soon as the other box reaches outside this one on any side.
		if ((minX > other.minX) || (minY > other.minY) || (maxX < other.maxX)
				|| (maxY < other.maxY)) {
			return false;
		}
		// An envelope with any infinite coordinate is never contained, even when this box is
		// itself infinite and so passed the test above.
		if (Double.isInfinite(other.minX) || Double.isInfinite(other.maxX)
				|| Double.isInfinite(other.minY) || Double.isInfinite(other.maxY)) {
			return false;
		}
		if (this.polygon != null) {
			// Each corner of the other envelope must lie on the inner side of every edge
			for (final MapPos point : other.toPolygon()) {
				final MapPos[] corners = this.polygon;
				// The cross product is positive when the point lies left of edge p1→p2, and
				// orientation flips the sign for clockwise corners, so inside points give a
				// non-negative result. Example: with corners (0,0),(1,0),(1,1),(0,1) and point
				// (0.5,0.5), the first edge gives 1×0.5 − 0.5×0 = 0.5; a point on an edge gives 0
				// and is accepted.
				final float orientation = PolygonUtils.isClockwise(corners) ? -1.0f : 1.0f;
				for (int j = 0; j < corners.length; j++) {
					final MapPos p1 = corners[j];
					// The modulo wraps the last corner back to the first, which closes the ring.
					final MapPos p2 = corners[(j + 1) % corners.length];
					final double cross = (p2.x - p1.x) * (point.y - p1.y)
							- (point.x - p1.x) * (p2.y - p1.y);
					if (cross * orientation < 0.0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/** Returns the lower coordinate. */
	public final double getMinY() {
		return minY;
	}

	/** Returns whether the other rectangle intersects this rectangle. */
	public final boolean intersects(final Envelope other) {
		// Boxes that are apart on either axis cannot intersect; boxes that only touch at an edge
		// still pass, because the comparisons are strict.
		if ((other.maxX < minX) || (other.minX > maxX) || (other.maxY < minY)
				|| (other.minY > maxY)) {
			return false;
		}
		// Two plain boxes that passed the box test intersect. When either side has a polygon, an
		// infinite coordinate on either side gives true without a polygon test; otherwise
		// PolygonUtils.sameConvexRegion decides, using the polygon or box corners of each side.
		return (this.polygon != null || other.polygon != null ? 
				(Double.isInfinite(minX) || Double.isInfinite(maxX)
				|| Double.isInfinite(minY) || Double.isInfinite(maxY)
				|| Double.isInfinite(other.minX) || Double.isInfinite(other.maxX)
				|| Double.isInfinite(other.minY) || Double.isInfinite(other.maxY)
				|| ((this.polygon != null && other.polygon != null) ?
					PolygonUtils.sameConvexRegion(this.polygon, other.polygon) : 
					PolygonUtils.sameConvexRegion(this.toPolygon(), other.toPolygon()))) : true);
	}

	/** Returns the right coordinate. */
	public final double getMaxX() {
		return maxX;
	}

	/** Returns the upper coordinate. */
	public final double getMaxY() {
		return maxY;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final Envelope other = (Envelope) obj;
			// A polygon-backed envelope can equal a plain one when the corner arrays match element
			// by element through MapPos.equals.
			return (this.minX == other.minX && this.minY == other.minY
					&& this.maxX == other.maxX && this.maxY == other.maxY)
					&& (this.polygon == null && other.polygon == null ? true : 
							Arrays.equals(this.toPolygon(), other.toPolygon()));									
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the polygon, or else the four box corners, element by element, which are the same
		// arrays that equals compares.
		return Arrays.hashCode(toPolygon());
	}

	@Override
	public String toString() {
		if (this.polygon == null) {
			return "Envelope [minX=" + minX + ", minY=" + minY + ", maxX=" + maxX + ", maxY=" + maxY + "]";
		} else {
			String out = "";
			for (final MapPos corner : this.polygon) {
				// Puts a comma before every corner except the first.
				out += out.length() == 0 ? "" : ",";
				out += corner;
			}
			return "Envelope [" + out + "]";
		}
	}
}
