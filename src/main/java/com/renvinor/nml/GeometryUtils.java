/*
 * Static helpers that Line uses in rebuild and getBounds. Points are first unprojected from the
 * layer's map projection into internal positions. They are then projected into base space, either
 * as subdivided line segments with sideways normals or as point vertices with a local rotation
 * frame. Every helper appends to a list the caller supplies instead of returning a new one.
 */
package com.renvinor.nml;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.projection2.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps shared by the geometry elements: map positions to internal ones, and internal positions to
 * base-space line segments and point vertices.
 */
final class GeometryUtils {

	private GeometryUtils() {
	}

	/**
	 * Appends one unprojected position per input, in the same order; out is not cleared first.
	 */
	static void unprojectPoints(com.renvinor.projections.Projection mapProjection, List mapPoses, List out) {
		for (int i = 0; i < mapPoses.size(); i++) {
			out.add(mapProjection.unprojectPoint((MapPos) mapPoses.get(i)));
		}
	}

	/**
	 * Segments along the points, each edge subdivided as the base surface needs. The normal lies
	 * in the surface, across the segment.
	 */
	static void buildLineVertices(Projection baseProjection, List points, List out, boolean closed) {
		// An open line has one edge fewer than it has points; a closed one adds the edge from the
		// last point back to the first. Example: 3 points give 2 edges when open and 3 when closed
		// (0-1, 1-2, 2-0 through the modulo). An empty open list gives -1 and no edges.
		int count = closed ? points.size() : points.size() - 1;
		List buf = new ArrayList();
		for (int i = 0; i < count; i++) {
			// buf is reused for every edge, so it must be cleared here or this edge's segments
			// would continue from the previous edge's points.
			buf.clear();
			Point3D start = baseProjection.projectToPoint((MapPos) points.get(i));
			Point3D end = baseProjection.projectToPoint((MapPos) points.get((i + 1) % points.size()));
			baseProjection.subdivideEdge(start, end, buf);
			// Pairs consecutive subdivision points, so a buf of n points yields n-1 segments.
			for (int j = 0; j + 1 < buf.size(); j++) {
				LineSegment segment = new LineSegment((Point3D) buf.get(j), (Point3D) buf.get(j + 1), null);
				// Crossing the segment's direction with the surface normal at its start gives a
				// vector perpendicular to both, which lies tangent to the surface and points
				// sideways from the line.
				Vector3D normal = Vector3D.cross(new Vector3D(segment.dirX, segment.dirY, segment.dirZ), baseProjection.surfaceNormal((Point3D) buf.get(j))).normalized();
				segment.normalX = (float) normal.x;
				segment.normalY = (float) normal.y;
				segment.normalZ = (float) normal.z;
				out.add(segment);
			}
		}
	}

	static void buildPointVertices(Projection baseProjection, List points, List out) {
		for (int i = 0; i < points.size(); i++) {
			Point3D point = baseProjection.projectToPoint((MapPos) points.get(i));
			// Each vertex carries the local rotation frame at its own projected position.
			out.add(new MeshVertex(point, baseProjection.rotationMatrix(point)));
		}
	}

	/**
	 * The envelope of the points in internal coordinates.
	 */
	static Envelope calculateBounds(Projection baseProjection, List points, boolean closed) {
		return new Envelope((MapPos[]) points.toArray(new MapPos[points.size()]));
	}
}
