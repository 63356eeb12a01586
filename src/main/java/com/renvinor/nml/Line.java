/*
 * A line element. rebuild turns the stored map positions into one base-space strip of subdivided
 * segments, adds point vertices only when some zoom style draws points, and stores the result as
 * the element's LineData. findNearest reads the data of the last rebuild, while getBounds
 * recomputes from the positions each time it is called.
 */
package com.renvinor.nml;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.Point3D;
import com.renvinor.labeling.LabelState;
import com.renvinor.projection2.Projection;
import com.renvinor.style.LineStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.style.ZoomStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Line vector geometry through a list of map positions.
 */
public final class Line extends Geometry {
	/**
	 * This is the caller's list, not a copy, and every rebuild and getBounds reads it again.
	 */
	private final List mapPoses;

	public Line(List mapPoses, LabelState label, StyleSet styleSet, Object userData) {
		super(label, styleSet, userData);
		this.mapPoses = mapPoses;
	}

	@Override
	public final GeometryData getGeometryData() {
		// Null before the first rebuild; the cast relies on activeData having been set by this
		// class's rebuild.
		return (LineData) activeData;
	}

	@Override
	public final ElementData getData() {
		return activeData;
	}

	@Override
	public final void rebuild() {
		final Projection baseProjection = getBaseProjection();
		ArrayList rawV = new ArrayList(mapPoses.size());
		// Map positions go to internal coordinates first, because the base projection works from
		// those.
		GeometryUtils.unprojectPoints(getMapProjection(), mapPoses, rawV);

		ArrayList segments = new ArrayList();
		// false keeps the line open, so the last point is not joined back to the first.
		GeometryUtils.buildLineVertices(baseProjection, rawV, segments, false);
		// Point vertices are built only when a zoom style draws them.
		ArrayList vertices = new ArrayList();
		if (styleSet != null) {
			for (Iterator it = styleSet.zoomStyles.iterator(); it.hasNext();) {
				// Every zoom style of a line must hold a LineStyle, or this cast fails.
				LineStyle style = (LineStyle) ((ZoomStyle) it.next()).style;
				if (style != null && style.pointStyle != null) {
					GeometryUtils.buildPointVertices(baseProjection, rawV, vertices);
					// One pass is enough, since the vertices don't depend on which style asked for
					// them.
					break;
				}
			}
		}
		// All segments go into a single strip, including those from subdivided edges.
		LineStrip strip = new LineStrip((LineSegment[]) segments.toArray(new LineSegment[segments.size()]));
		setActiveData(new LineData(new LineStrip[] { strip }, (MeshVertex[]) vertices.toArray(new MeshVertex[vertices.size()])));
	}

	/**
	 * The segment start nearest to point, or the first one when point is null.
	 */
	@Override
	public final Point3D findNearest(Point3D point) {
		LineData data = (LineData) activeData;
		Point3D best = null;
		// It compares squared distances, which picks the same nearest point without taking square
		// roots.
		double dist = Double.MAX_VALUE;
		for (int i = 0; data != null && i < data.segments.size(); i++) {
			LineSegment segment = (LineSegment) data.segments.get(i);
			Point3D p = new Point3D(segment.startX, segment.startY, segment.startZ);
			// With a null point the first segment's start is returned; with no segments, or before
			// any rebuild, the result is null.
			if (point == null) {
				return p;
			}
			double d = (p.x - point.x) * (p.x - point.x) + (p.y - point.y) * (p.y - point.y) + (p.z - point.z) * (p.z - point.z);
			if (d < dist) {
				dist = d;
				best = p;
			}
		}
		return best;
	}

	@Override
	public final Envelope getBounds() {
		ArrayList rawV = new ArrayList(mapPoses.size());
		GeometryUtils.unprojectPoints(getMapProjection(), mapPoses, rawV);
		return GeometryUtils.calculateBounds(getBaseProjection(), rawV, false);
	}
}
