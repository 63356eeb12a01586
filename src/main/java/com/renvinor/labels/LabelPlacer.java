/*
 * Decides whether each marker's label fits on screen by building its mesh without texture,
 * projecting the vertices and taking their convex hull. projectCorners drives LabelMeshBuilder
 * through the shared mesh buffer and the stored projection matrix. placePoint tests the label at
 * its own position, while placeLine derives candidate anchors from the geometry and splits lines
 * at sharp bends. An accepted label's envelope is recorded in the spatial index.
 */
package com.renvinor.labels;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.nml.GeometryData;
import com.renvinor.nml.LineData;
import com.renvinor.nml.LineSegment;
import com.renvinor.nml.Marker;
import com.renvinor.nml.PointData;
import com.renvinor.nml.PolygonData;
import com.renvinor.projection2.Projection;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.util.MatrixUtils;
import com.renvinor.util.PolygonUtils;
import com.renvinor.util.SpatialIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Greedy label placement. Each accepted label's screen envelope goes into the spatial index, and
 * later labels that hit it are rejected, so call order sets priority. setMapState must be called
 * before placing, and clear() empties the index.
 */
public final class LabelPlacer {
    /**
     * The corners of normalized device coordinates, -1 to 1 on both axes; each hull is checked
     * against this square with sameConvexRegion.
     */
    private static final MapPos[] CORNERS = new MapPos[]{new MapPos(-1.0, -1.0), new MapPos(-1.0, 1.0), new MapPos(1.0, 1.0), new MapPos(1.0, -1.0)};
    private final LabelMeshBuilder meshBuilder;
    private final Projection projection;
    private MapState mapState;
    /**
     * The map state's float matrix copied as doubles, used to project mesh vertices.
     */
    private final double[] projectionMatrix = new double[16];
    /**
     * Envelopes of accepted candidates, queried for collisions.
     */
    private final SpatialIndex scratch = new SpatialIndex();
    /**
     * Reused vertex buffer, cleared before each mesh build.
     */
    private final FloatBufferBuilder mesh = new FloatBufferBuilder();
    /**
     * Projected homogeneous vertex x, y, z, w.
     */
    private float[] tmpVertex = new float[4];

    public LabelPlacer(Projection projection) {
        this.projection = projection;
        this.meshBuilder = new LabelMeshBuilder(projection);
    }

    // Splits each chain of segments at sharp bends and returns an anchor at the middle of every part
    private List splitIntoSegments(List list) {
        List arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            List segments = (List) it.next();
            int start = 0;
            double runLength = 0.0;
            // runLength sums segment lengths since the current part began at start.
            for (int i = 0; i < segments.size(); i++) {
                float cos;
                LineSegment segment = (LineSegment) segments.get(i);
                runLength = segment.length + runLength;
                // cos is the dot product of this segment's direction and the next one's; the last
                // segment gets -MAX_VALUE, so its part always closes.
                if (i + 1 < segments.size()) {
                    LineSegment next = (LineSegment) segments.get(i + 1);
                    cos = (segment.dirX * next.dirX) + (segment.dirY * next.dirY);
                    cos = segment.dirZ * next.dirZ + cos;
                } else {
                    cos = -Float.MAX_VALUE;
                }
                // The part from start to i ends here, and its midpoint is found by walking until
                // the summed length passes half the run. Example: lengths 4 and 6 give a run of
                // 10; the first ends at 4, short of 5, so the midpoint is at t = (5 - 4)/6 along
                // the second.
                if (cos < 0.866f) {
                    double walked = 0.0;
                    for (int k = start; k <= i; k++) {
                        LineSegment middle = (LineSegment) segments.get(k);
                        if (middle.length + walked > 0.5 * runLength) {
                            double t = ((runLength * 0.5) - walked) / middle.length;
                            double x = middle.startX + (middle.endX - middle.startX) * t;
                            double y = middle.startY + (middle.endY - middle.startY) * t;
                            double z = t * (middle.endZ - middle.startZ) + middle.startZ;
                            Point3D point3D = new Point3D(x, y, z);
                            // The angle is the segment's heading in the local frame the projection
                            // gives at that point, converted to degrees.
                            double[] rotation = this.projection.rotationMatrix(point3D);
                            double along = rotation[0] * middle.dirX + rotation[1] * middle.dirY + rotation[2] * middle.dirZ;
                            float angle = (float) Math.atan2(rotation[4] * middle.dirX + rotation[5] * middle.dirY + rotation[6] * middle.dirZ, along) * 57.29578F;
                            arrayList.add(new AnchorPoint(point3D, angle));
                            break;
                        } else {
                            walked += middle.length;
                        }
                    }
                    start = i + 1;
                    runLength = 0.0;
                }
            }
        }
        return arrayList;
    }

    /**
     * Returns the convex hull of the label's projected vertices, or null when buildLabelMesh
     * rejects the label.
     */
    private MapPos[] projectCorners(AnchorPoint anchorPoint, LabelCandidate labelCandidate) {
        MapPos[] hull = null;
        double[] rotationMatrix = this.projection.rotationMatrix(anchorPoint.position);
        this.mesh.clear();
        // With no texture only positions are built, and the sizes come from the label info.
        if (this.meshBuilder.buildLabelMesh(labelCandidate.label, labelCandidate.style, anchorPoint.position, rotationMatrix, anchorPoint.angle, this.mesh, null, null)) {
            MapPos[] projected = new MapPos[this.mesh.size / 3];
            for (int i = 0; i < this.mesh.size / 3; i++) {
                MatrixUtils.projectVertex(this.tmpVertex, this.projectionMatrix, this.mesh.array, i * 3);
                // w is clamped up to 0.25, so points near or behind the camera never divide by
                // zero or by a negative value.
                if (this.tmpVertex[3] < 0.25f) {
                    this.tmpVertex[3] = 0.25f;
                }
                projected[i] = new MapPos(this.tmpVertex[0] / this.tmpVertex[3], this.tmpVertex[1] / this.tmpVertex[3]);
            }
            hull = PolygonUtils.convexHull(projected);
        }
        return hull;
    }

    public final void clear() {
        this.scratch.clear();
    }

    /**
     * Must run before placing, since it sets the projection used here and the map state the mesh
     * builder reads.
     */
    public final void setMapState(MapState mapState) {
        this.mapState = mapState;
        MatrixUtils.convert(this.projectionMatrix, 0, mapState.floatMatrix);
        this.meshBuilder.setMapState(mapState);
    }

    /**
     * Tests the label at its label-info position and rotation; returns false when there is no
     * label style, no mesh, a failed screen test or a collision.
     */
    public final boolean placePoint(Marker label) {
        LabelCandidate labelCandidate = new LabelCandidate(label);
        if (labelCandidate.style == null) {
            return false;
        }
        MapPos[] projectCorners = projectCorners(new AnchorPoint(label.getLabelInfo().position, label.getLabelInfo().rotation), labelCandidate);
        if (projectCorners == null) {
            return false;
        }
        labelCandidate.corners = projectCorners;
        if (!PolygonUtils.sameConvexRegion(CORNERS, labelCandidate.corners)) {
            return false;
        }
        Envelope envelope = new Envelope(labelCandidate.corners);
        Iterator it = this.scratch.query(envelope).iterator();
        while (it.hasNext()) {
            LabelCandidate other = (LabelCandidate) it.next();
            // Overlap is allowed only when both labels permit it; one refusing side rejects the
            // new label.
            if (!labelCandidate.style.allowOverlap || !other.style.allowOverlap) {
                return false;
            }
        }
        // Unlike placeLine, this does not update the marker's placement.
        this.scratch.insert(envelope, labelCandidate);
        return true;
    }

    // Tries up to five anchor positions along the element's geometry and keeps the first on the screen that does not collide
    public final boolean placeLine(Marker label) {
        LabelCandidate labelCandidate = new LabelCandidate(label);
        if (labelCandidate.style == null) {
            return false;
        }
        // Attempt i uses the i-th anchor. Geometry other than lines offers only attempt 0, so an
        // anchor that is missing ends the search with false.
        int i = 0;
        while (i < 5) {
            Iterator it;
            boolean free;
            GeometryData geometry = labelCandidate.label.getGeometryData();
            AnchorPoint anchorPoint = null;
            if (geometry == null) {
                if (i <= 0) {
                    anchorPoint = new AnchorPoint(labelCandidate.label.getLabelInfo().position, labelCandidate.label.getLabelInfo().rotation);
                }
            } else if (geometry instanceof PolygonData) {
                PolygonData polygon = (PolygonData) geometry;
                if (i <= 0) {
                    anchorPoint = new AnchorPoint(new Point3D(polygon.center.x, polygon.center.y, polygon.center.z), labelCandidate.label.getLabelInfo().rotation);
                }
            } else if (geometry instanceof LineData) {
                LineData line = (LineData) geometry;
                List arrayList;
                // Each segment is clipped to the view frustum, and clipped segments that still
                // meet end to end form one chain; a gap starts a new chain.
                if (labelCandidate.style.clipToFrustum) {
                    List list = line.segments;
                    arrayList = new ArrayList();
                    List chain = null;
                    for (int j = 0; j < list.size(); j++) {
                        LineSegment segment = (LineSegment) list.get(j);
                        double[] start = new double[]{segment.startX, segment.startY, segment.startZ};
                        double[] end = new double[]{segment.endX, segment.endY, segment.endZ};
                        if (this.mapState.frustum.clipSegment(start, end, 0.0f)) {
                            LineSegment clipped = new LineSegment(new Point3D(start[0], start[1], start[2]), new Point3D(end[0], end[1], end[2]), segment.data);
                            if (chain != null) {
                                LineSegment previous = (LineSegment) chain.get(chain.size() - 1);
                                // Continuity is decided by exact coordinate equality, so a clipped
                                // end that moved breaks the chain there.
                                if (!(previous.endX == clipped.startX && previous.endY == clipped.startY && previous.endZ == clipped.startZ)) {
                                    arrayList.add(chain);
                                    chain = null;
                                }
                            }
                            if (chain == null) {
                                chain = new ArrayList();
                            }
                            chain.add(clipped);
                        }
                    }
                    if (chain != null) {
                        arrayList.add(chain);
                    }
                } else {
                    arrayList = new ArrayList();
                    // Without clipping, the whole line is a single chain.
                    arrayList.add(line.segments);
                }
                List splitIntoSegments = splitIntoSegments(arrayList);
                if (i < splitIntoSegments.size()) {
                    anchorPoint = (AnchorPoint) splitIntoSegments.get(i);
                }
            } else if (geometry instanceof PointData) {
                PointData point = (PointData) geometry;
                if (i <= 0) {
                    // Point geometry is anchored at its first vertex's map coordinates.
                    anchorPoint = new AnchorPoint(new Point3D(point.vertices[0].mapX, point.vertices[0].mapY, point.vertices[0].mapZ), labelCandidate.label.getLabelInfo().rotation);
                }
            }
            if (anchorPoint == null) {
                return false;
            }
            MapPos[] projectCorners = projectCorners(anchorPoint, labelCandidate);
            // A candidate must mesh, pass the screen test and hit no earlier label that disallows
            // overlap; otherwise the next anchor is tried.
            if (projectCorners != null && PolygonUtils.sameConvexRegion(CORNERS, projectCorners)) {
                labelCandidate.corners = projectCorners;
                Envelope envelope = new Envelope(labelCandidate.corners);
                it = this.scratch.query(envelope).iterator();
                free = true;
                while (it.hasNext()) {
                    LabelCandidate other = (LabelCandidate) it.next();
                    if (!(labelCandidate.style.allowOverlap && other.style.allowOverlap)) {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    // The chosen anchor is written back to the marker before its envelope is
                    // recorded.
                    label.setLabelPlacement(anchorPoint.position, anchorPoint.angle);
                    this.scratch.insert(envelope, labelCandidate);
                    return true;
                }
            }
            i++;
        }
        return false;
    }
}
