/*
 * Turns an outer ring and optional hole rings, given in map-projection coordinates, into
 * renderable polygon data. rebuild unprojects each ring and, depending on the style set, builds
 * outline strips and point vertices. It then tessellates the rings with the GLU tessellator and
 * stores the triangle points in a PolygonData as float offsets from their centroid. setZoomLevel
 * derives texture coordinates from those offsets, so it does anything only after rebuild has set
 * active data. getBounds works from the outer ring alone.
 */
package com.renvinor.nml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.renvinor.projection2.CoordinateConverter;
import com.renvinor.projection2.Projection;
import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.labeling.LabelState;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.style.ZoomStyle;
import com.renvinor.util.TessellatorCallback;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUtessellator;

import jogamp.opengl.glu.tessellator.GLUtessellatorImpl;

/**
 * Polygon vector geometry.
 */
public final class PolygonModel extends Geometry {
    /**
	 * Outer polygon ring of vertices.
	 */
    private List mapPoses;

    /**
	 * Optional list of polygon rings representing
	 * exclude areas.
	 */
    private List mapPosesHoles;

    @Override
    public final GeometryData getGeometryData() {
        final PolygonData value = (PolygonData) this.activeData;
        return value;
    }

    @Override
    public final void setZoomLevel(int zoomLevel) {
        // Before the first rebuild there is no data to texture, and the superclass zoom update is
        // skipped as well.
        if (this.activeData == null) {
            return;
        }
        super.setZoomLevel(zoomLevel);
        PolygonData data = (PolygonData) this.activeData;
        PolygonStyle style = (PolygonStyle) data.style;
        float[] uvs = null;
        // Without a texture, uvs stays null, which clears any coordinates left from an earlier
        // zoom level.
        if (style.texture == null) {
        } else {
            Projection baseProjection = getBaseProjection();
            com.renvinor.projections.Projection mapProjection = getMapProjection();
            CoordinateConverter converter = baseProjection.createConverter(mapProjection);

            // offsets holds x, y and z for each vertex, so its length divided by three is the
            // vertex count.
            int vertCount = data.offsets.length / 3;
            uvs = new float[vertCount * 2];

            // Scale in map units per texture repeat. For example, a texture width of 256 with
            // bounds 1000000 wide gives uScale = 256 * 1000000 / 500000 = 512.
            double uScale = style.texture.width * mapProjection.getBounds().width() / 500000.0;
            double vScale = mapProjection.getBounds().height() * style.texture.height / 500000.0;
            MutableMapPos pos = new MutableMapPos();

            double pivotX = 0;
            double pivotY = 0;
            for (int i = 0; i < vertCount; i += 1) {
                // Each vertex is rebuilt from the centre plus its offset and converted back to map
                // coordinates before scaling.
                converter.unproject(data.center.x + data.offsets[i * 3 + 0], data.center.y + data.offsets[i * 3 + 1], data.center.z + data.offsets[i * 3 + 2], pos);
                double u = pos.x / uScale;
                double v = pos.y / vScale;
                // Keep texture coordinates small by shifting relative to the first vertex
                if (i == 0) {
                    // Example: with uScale 512 and a first vertex at x = 1300, u is about 2.54 and
                    // the pivot is 2, so that vertex gets u ≈ 0.54. Every later vertex is shifted
                    // by the same whole number, which keeps the floats small without moving the
                    // tiling.
                    pivotX = Math.floor(u);
                    pivotY = Math.floor(v);
                }
                uvs[i * 2 + 0] = (float) (u - pivotX);
                uvs[i * 2 + 1] = (float) (v - pivotY);
            }
        }
        data.uvs = uvs;
    }

    @Override
    public final void rebuild() {
        // Fetch data
        final com.renvinor.projections.Projection mapProjection = getMapProjection();
        final Projection baseProjection = getBaseProjection();

        // populate is set when any zoom style has a line style. populateUVs is set when one of
        // those line styles also has a point style. Null styles and styles without a line style
        // are skipped.
        boolean populate = false;
        boolean populateUVs = false;
        if (styleSet != null) {
            Iterator iter = styleSet.zoomStyles.iterator();
            while (iter.hasNext()) {
            	ZoomStyle zoomStyle = (ZoomStyle) iter.next();
                PolygonStyle style = (PolygonStyle) zoomStyle.style;
                if (style == null || style.lineStyle == null) {
                    continue;
                }
                if (style.lineStyle.pointStyle != null) {
                    populateUVs = true;
                }
                populate = true;
            }
        }

        // Unproject outer ring
        ArrayList rawV = new ArrayList(this.mapPoses.size() + 1);
        // rawV is reused for the outline, the point vertices and the tessellation of the outer
        // ring.
        GeometryUtils.unprojectPoints(mapProjection, this.mapPoses, rawV);

        ArrayList models = new ArrayList();
        // One LineStrip per ring: the outer ring first, then the holes in list order.
        if (populate) {
            ArrayList baseT = new ArrayList();
            GeometryUtils.buildLineVertices(baseProjection, rawV, baseT, true);
            models.add(new LineStrip((LineSegment[])baseT.toArray(new LineSegment[baseT.size()])));
        }

        ArrayList modelVs = new ArrayList();

        // Point vertices for the outer ring and for every hole are collected into one shared list.
        if (populateUVs) {
            GeometryUtils.buildPointVertices(baseProjection, rawV,  modelVs);
        }
        ArrayList holesRawV = new ArrayList();
        if (this.mapPosesHoles != null) {
            Iterator iter = this.mapPosesHoles.iterator();
            while (iter.hasNext()) {
                List mapPosesHole = (List) iter.next();
                ArrayList tessHole = new ArrayList(mapPosesHole.size() + 1);
                GeometryUtils.unprojectPoints(mapProjection, mapPosesHole, tessHole);
                if (populate) {
                    ArrayList baseT = new ArrayList();
                    GeometryUtils.buildLineVertices(baseProjection, tessHole, baseT, true);
                    models.add(new LineStrip((LineSegment[])baseT.toArray(new LineSegment[baseT.size()])));
                }
                if (populateUVs) {
                    GeometryUtils.buildPointVertices(baseProjection, tessHole,  modelVs);
                }
                // Unprojected holes are kept for the tessellator in the same order as
                // mapPosesHoles.
                holesRawV.add(tessHole);

            }
        }

        // Tesselate
        ArrayList baseT = new ArrayList();

        triangulate(baseProjection, rawV, holesRawV, baseT);

        // If tessellation yields no points, baseT is empty and the centroid becomes NaN in every
        // coordinate.
        Point3D focus = centroid(baseT);

        // Each point is stored as a float difference from the centroid; these small values lose
        // less precision than casting absolute coordinates would.
        float[] offsets = new float[baseT.size() * 3];
        for (int i = 0; i < baseT.size(); i += 1) {
            Point3D vv = (Point3D) baseT.get(i);
            offsets[i * 3 + 0] = (float) (vv.x - focus.x);
            offsets[i * 3 + 1] = (float) (vv.y - focus.y);
            offsets[i * 3 + 2] = (float) (vv.z - focus.z);
        }

        PolygonData data = new PolygonData(focus, offsets, (LineStrip[])models.toArray(new LineStrip[models.size()]), (MeshVertex[])modelVs.toArray(new MeshVertex[modelVs.size()]));
        this.setActiveData(data);
    }

    /**
     * Runs the GLU tessellator over the outer ring and the holes. The callback collects the output
     * vertices into a list that is read three at a time, so the method relies on that list holding
     * whole triangles of MapPos values. Each triangle is projected into the base projection, its
     * winding is corrected, and it is subdivided into baseT.
     */
    static void triangulate(Projection baseProjection, ArrayList rawV, List holes, List baseT) {
		final ArrayList vertices = new ArrayList(rawV.size() * 3 + 1);
		final GLUtessellator tessFO = GLUtessellatorImpl.gluNewTess();
        final TessellatorCallback tessHandler = new TessellatorCallback(vertices);
        ((GLUtessellatorImpl) tessFO).gluTessCallback(GLU.GLU_TESS_VERTEX, tessHandler);
        ((GLUtessellatorImpl) tessFO).gluTessCallback(GLU.GLU_TESS_BEGIN, tessHandler);
        ((GLUtessellatorImpl) tessFO).gluTessCallback(GLU.GLU_TESS_END, tessHandler);
        ((GLUtessellatorImpl) tessFO).gluTessCallback(GLU.GLU_TESS_COMBINE, tessHandler);
        ((GLUtessellatorImpl) tessFO).gluTessCallback(GLU.GLU_TESS_ERROR, tessHandler);
		((GLUtessellatorImpl) tessFO).gluTessBeginPolygon(null);
		((GLUtessellatorImpl) tessFO).gluTessBeginContour();

	    // Each MapPos is passed both as its coordinate array and as the vertex data the callback
	    // receives back.
	    for (int i = 0; i < rawV.size(); i += 1) {
	        MapPos v = (MapPos) rawV.get(i);
            ((GLUtessellatorImpl) tessFO).gluTessVertex(v.toArray(), 0, v);
	    }
	    ((GLUtessellatorImpl) tessFO).gluTessEndContour();

	    // Every hole becomes its own contour within the same polygon, and the tessellator's
	    // winding rule decides which areas are excluded.
	    if (holes != null) {
	        Iterator iter = holes.iterator();
	        while (iter.hasNext()) {
	        	List tessHole = (List) iter.next();
	        	((GLUtessellatorImpl) tessFO).gluTessBeginContour();
		        for (int i = 0; i < tessHole.size(); i += 1) {
		            MapPos v = (MapPos) tessHole.get(i);
		            ((GLUtessellatorImpl) tessFO).gluTessVertex(v.toArray(), 0, v);
		        }
		        ((GLUtessellatorImpl) tessFO).gluTessEndContour();
	        }
	    }
	    ((GLUtessellatorImpl) tessFO).gluTessEndPolygon();
	    ((GLUtessellatorImpl) tessFO).gluDeleteTess();

	    for (int i = 0; i < vertices.size(); i += 3) {
	        final Point3D v1 = baseProjection.projectToPoint((MapPos) vertices.get(i + 0));
	        Point3D v2 = baseProjection.projectToPoint((MapPos) vertices.get(i + 1));
	        Point3D v3 = baseProjection.projectToPoint((MapPos) vertices.get(i + 2));

	        // Flip triangles facing away from the surface normal
	        if (Vector3D.dotProduct(baseProjection.surfaceNormal(v2), Vector3D.crossProduct(new Vector3D(v1, v2), new Vector3D(v2, v3))) < 0.0) {
	            // When the face normal from the cross product points against the surface normal at
	            // v2, swapping v2 and v3 reverses the winding so the triangle faces along the
	            // surface normal.
	            Point3D tmp = v2;
	            v2 = v3;
	            v3 = tmp;
	        }
	        // baseT is the output list that receives the subdivided points.
	        baseProjection.subdivideTriangle(v1, v2, v3, baseT);
	    }
	}

	/**
	 * Arithmetic mean of the points, computed separately for each coordinate.
	 */
	static Point3D centroid(List vectorxs){
        double sumx = 0;
        double sumy = 0;
        double sumz = 0;
        Iterator it = vectorxs.iterator();
        while (it.hasNext()) {
            Point3D vecx = (Point3D) it.next();
            sumx += vecx.x;
            sumy += vecx.y;
            sumz += vecx.z;
        }
        return new Point3D(sumx / vectorxs.size(), sumy / vectorxs.size(), sumz / vectorxs.size());
    }

    @Override
    public final Point3D findNearest(Point3D out) {
        PolygonData data = (PolygonData) activeData;
        // Returns the stored centre when no point is given, otherwise the given point itself; null
        // before rebuild.
        return data == null ? null : out == null ? data.center : out;
    }

    @Override
    public final ElementData getData() {
        final PolygonData value = (PolygonData) this.activeData;
        return value;
    }

    @Override
	public final Envelope getBounds() {
    	// Holes do not affect the bounds; only the outer ring is unprojected and measured.
    	ArrayList rawV = new ArrayList(this.mapPoses.size() + 1);
        GeometryUtils.unprojectPoints(getMapProjection(), this.mapPoses, rawV);
		return GeometryUtils.calculateBounds(getBaseProjection(), rawV, true);
	}

    @Override
    public final StyleSet getStyle() {
        return styleSet;
    }

    protected PolygonModel() {
        super(null, null, null);
    }

    /**
     * Ring lists are kept by reference. mapPosesHoles may be null, which rebuild treats as having
     * no holes.
     */
    public PolygonModel(List mapPoses, List mapPosesHoles, LabelState label, StyleSet styleSet, Object userData) {
        super(label, styleSet, userData);
        this.mapPoses = mapPoses;
        this.mapPosesHoles = mapPosesHoles;
    }

    @Override
    public final String toString() {
        return "Polygon [mapPoses=" + mapPoses + ", mapPosesHoles=" + mapPosesHoles + "]";
    }
}
