/*
 * Single map point geometry. rebuild projects mapPos into the base projection and wraps it,
 * together with the rotation matrix at that position, in a one-vertex PointData. findNearest,
 * getData and getGeometryData read that stored data and return null before rebuild.
 */
package com.renvinor.nml;

import com.renvinor.projection2.Projection;
import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.labeling.LabelState;
import com.renvinor.style.StyleSet;

/**
 * Point geometry on the map.
 */
public final class PointModel extends Geometry {

    private MapPos mapPos;

    @Override
    public final Point3D findNearest(Point3D point) {
		PointData data = (PointData) activeData;

		if(data == null){
			return null;
    	}
		// With no query point the first vertex is returned, or null if the array is empty.
		if(point == null){
			return data.vertices.length == 0 ? null : new Point3D(data.vertices[0].mapX, data.vertices[0].mapY, data.vertices[0].mapZ);
		}
		Point3D best = null;
		double dist = Double.MAX_VALUE;
		// Linear scan for the closest vertex. The strict comparison keeps the first of several
		// equally distant vertices, and an empty array yields null.
		for(final MeshVertex v : data.vertices){
			final Point3D p = new Point3D(v.mapX, v.mapY, v.mapZ);
			final double d = new Vector3D(p, point).length();
			if(d < dist){
				dist = d;
				best = p;
			}
		}
		return best;
	}

    @Override
    public final GeometryData getGeometryData() {
    	final PointData value = (PointData) activeData;
        return value;
    }

    @Override
    public final void rebuild() {
        // Fetch data
        final com.renvinor.projections.Projection mapProjection = getMapProjection();
        final Projection baseProjection = getBaseProjection();

        // Map-projection coordinates are unprojected, then projected to a 3D point in the base
        // projection.
        final Point3D basePos = baseProjection.projectToPoint(mapProjection.unproject(mapPos.x, mapPos.y));

        MeshVertex[] vertices = new MeshVertex[] {
        	new MeshVertex(basePos, baseProjection.rotationMatrix(basePos))
        };

        // Build point state
        final PointData data = new PointData(vertices);
        setActiveData(data);
    }

    @Override
    public final ElementData getData() {
    	final PointData value = (PointData) activeData;
        return value;
    }

    @Override
	public final Envelope getBounds() {
        // Bounds use the map projection only, giving a zero-size envelope at the point.
        MapPos mapPos = getMapProjection().unproject(this.mapPos.x, this.mapPos.y);
        return new Envelope(mapPos.x, mapPos.y);
	}

    @Override
    public final StyleSet getStyle() {
        return styleSet;
    }

    protected PointModel() {
        super(null, null, null);
    }

    public PointModel(MapPos mapPos, LabelState label, StyleSet styleSet, Object userData) {
        super(label, styleSet, userData);
        this.mapPos = mapPos;
    }

    @Override
    public final String toString() {
        return "Point [mapPos=" + mapPos + "]";
    }
}
