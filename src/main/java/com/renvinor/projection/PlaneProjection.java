/*
 * Answers the projection contract for a flat map in the z = 0 plane. The constructor wraps
 * baseTile in a GridProjection held as mapper. project passes a point through mapper and baseTile,
 * clamping it to baseTile's bounds and wrapping x when config.panEnabled is set, the same flag
 * isWrapping reports. toPolygon reduces view corners to a convex hull, and PlaneTransform maps
 * each hull vertex back through mapper.
 */
package com.renvinor.projection;

import com.renvinor.geom.Bounds;
import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MapOptions;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.util.Constants;
import com.renvinor.util.Mesh;
import com.renvinor.util.MeshBuilder;
import com.renvinor.util.PointTransform;
import com.renvinor.util.PolygonUtils;
import com.renvinor.util.TileSizer;

import java.util.ArrayList;
import java.util.List;

public final class PlaneProjection implements Projection {
    /**
     * This is initialized before the constructor assigns mapper, so PlaneTransform may read
     * owner.mapper only inside transform, never while it is being constructed.
     */
    private final PointTransform geoTransform = new PlaneTransform(this);
    final com.renvinor.projection2.GridProjection mapper;
    private final com.renvinor.projections.Projection baseTile;
    private final MapOptions config;

    public PlaneProjection(com.renvinor.projections.Projection baseTile, MapOptions config) {
        this.mapper = new com.renvinor.projection2.GridProjection(baseTile);
        this.baseTile = baseTile;
        this.config = config;
    }

    @Override
    public final float groundResolution(float screen, int zoom) {
        // The result halves as zoom doubles: screen 1 at zoom 2 gives 250000 / RESOLUTION_SCALE.
        return 500000.0f * screen / (zoom * Constants.RESOLUTION_SCALE);
    }

    @Override
    public final float maxDistance(Point3D origin, Point3D goal, float dir) {
        final double height = origin.z;
        // Takes the smaller of 90% of height and height minus the offset, floored at 0.25: height
        // 1000 gives 399.76 and height 10000 gives 9000. At dir 35 the factor is cos 35° ≈ 0.819,
        // so height 1000 ends near 327.5.
        double value = Math.min(0.9 * height, Math.max(height - 600.2401123046875, 0.25)); // keep altitude above the ground
        if (Math.abs(dir - 35.0f) < 90.0f) {
            // 0.6108652353286743 is 35 degrees in radians
            value = value * Math.cos(0.6108652353286743) / Math.cos((dir - 35.0f) * 0.017453292f);
        }
        return (float) Math.min(value, 5000.0);
    }

    @Override
    public final float scaledDistance(Point3D origin, Point3D goal, float dir, double rel) {
        final double height = origin.z;
        double value = height * rel;
        if (dir + 35.0f < 90.0f) {
            // The cap applies only while dir is below 55. At dir 0 the cap is 1.1 × height, so any
            // rel above 1.1 is cut.
            value = Math.min(value, height * Math.cos(0.6108652353286743) / Math.cos((dir + 35.0f) * 0.017453292f) * 1.1);
        }
        return (float) value;
    }

    @Override
    public final int zoomScale(final com.renvinor.projections.Projection tile, final int zoom) {
        // Only tiles other than baseTile are scaled: zoom 3 gives 1 << 3 = 8, and zoom 6 or more
        // gives 1.
        return !tile.equals(baseTile) && zoom < 6 ? 1 << (6 - zoom) : 1;
    }

    @Override
    public final Envelope toPolygon(final Point3D[] view) {
        List<MapPos> poly = new ArrayList<MapPos>(view.length + 4);
        double wfunc = Double.MAX_VALUE;
        double efunc = -Double.MAX_VALUE;
        double sfunc = Double.MAX_VALUE;
        double nfunc = -Double.MAX_VALUE;
        for (int i = 0; i < view.length; ++i) {
            final Point3D point = view[i];
            poly.add(new MapPos(point.x, point.y));
            wfunc = Math.min(wfunc, point.x);
            efunc = Math.max(efunc, point.x);
            sfunc = Math.min(sfunc, point.y);
            nfunc = Math.max(nfunc, point.y);
        }

        final Bounds bounds = mapper.getExtent().getBounds();
        // The half-extents are scaled so that the shorter side is 500000: bounds 200 wide and 100
        // high give halfMapWidth 1000000 and halfMapHeight 500000.
        final double halfMapWidth = 500000.0 * bounds.width() / Math.min(bounds.width(), bounds.height());
        final double halfMapHeight = 500000.0 * bounds.height() / Math.min(bounds.width(), bounds.height());
        wfunc = Math.max(wfunc, -halfMapWidth);
        sfunc = Math.max(sfunc, -halfMapHeight);
        efunc = Math.min(efunc, halfMapWidth);
        nfunc = Math.min(nfunc, halfMapHeight);
        // if the view reaches close to the map limits, use the clamped rectangle instead
        if (wfunc < -halfMapWidth * 0.95 || efunc > halfMapWidth * 0.95 || sfunc < -halfMapHeight * 0.95 || nfunc > 0.95 * halfMapHeight) {
            poly.clear();
            poly.add(new MapPos(wfunc, sfunc));
            poly.add(new MapPos(efunc, sfunc));
            poly.add(new MapPos(efunc, nfunc));
            poly.add(new MapPos(wfunc, nfunc));
        }

        // The hull is built in plane coordinates, and only its vertices go through geoTransform.
        // An empty view never triggers the rectangle, so the hull receives an empty array.
        final MapPos[] conv = PolygonUtils.transformedHull(PolygonUtils.convexHull(poly.toArray(new MapPos[poly.size()])), geoTransform);
        return new Envelope(conv);
    }

    @Override
    public final Point3D project(final Point3D geo) {
        MapPos base = mapper.unprojectPoint(geo);
        MapPos mapPos = baseTile.projectPoint(base);
        final Bounds bounds = baseTile.getBounds();
        // limit to the bounds of the base projection
        double x = TileSizer.clamp(mapPos.x, bounds.left, bounds.right);
        double y = TileSizer.clamp(mapPos.y, bounds.bottom, bounds.top);
        // handle infinite scrolling in X axis
        if (config.panEnabled) {
            // Wrapping starts from the unclamped x: with left -180 and width 360, x 200 gives relx
            // ≈ 1.056 and x -160, and an x exactly on right wraps to left. When factx is 0, x is
            // already in range, so the x clamp only matters with panning off.
            final double relx = (mapPos.x - bounds.left) / bounds.width();
            final double factx = Math.floor(relx);
            if (factx != 0.0) {
                x = (relx - factx) * bounds.width() + bounds.left;
            }
        }
        MapPos projected = baseTile.unproject(x, y);
        return mapper.projectToPoint(projected);
    }

    @Override
    public final com.renvinor.projection2.Projection getMapper() {
        return mapper;
    }

    @Override
    public final double[] intersectRay(final Point3D origin, final Vector3D lookV, final boolean inpoints) {
        // Returns the t where origin.z + t * lookV.z = 0. There is no sign check, so a hit behind
        // origin comes back negative. A ray parallel to the plane yields 0 only when inpoints is
        // set.
        final double zRatio = lookV.z;
        if (zRatio == 0.0) {
            return inpoints ? new double[] { 0.0 } : new double[0];
        }
        return new double[] { -origin.z / zRatio };
    }

    @Override
    public final Point3D toSurface(final Point3D point) {
        return new Point3D(point.x, point.y, 0.0);
    }

    @Override
    public final Mesh buildMesh() {
        // Builds one quad 3.2E07 on a side, centred on the origin. The builder sizes equal the 4
        // vertices, 4 texture coordinates, 4 normals and 2 triangles added below.
        final MeshBuilder bu = Mesh.newBuilder(4, 4, 4, 2);

        bu.addVertex(-1.6E07, -1.6E07, 0.0);
        bu.addVertex(1.6E07, -1.6E07, 0.0);
        bu.addVertex(1.6E07, 1.6E07, 0.0);
        bu.addVertex(-1.6E07, 1.6E07, 0.0);
        // u follows y and v follows x, each running from 0 to 32 across the quad. Both triangles
        // wind counterclockwise seen from +z, agreeing with the normals.
        bu.addTexCoord(0.0f, 0.0f);
        bu.addTexCoord(0.0f, 32.0f);
        bu.addTexCoord(32.0f, 32.0f);
        bu.addTexCoord(32.0f, 0.0f);
        bu.addNormal(0.0, 0.0, 1.0);
        bu.addNormal(0.0, 0.0, 1.0);
        bu.addNormal(0.0, 0.0, 1.0);
        bu.addNormal(0.0, 0.0, 1.0);
        bu.addTriangle(0, 1, 2);
        bu.addTriangle(0, 2, 3);
        return bu.build();
    }

    @Override
    public final Point3D canonicalize(Point3D geo) {
        return geo;
    }

    @Override
    public final boolean isWrapping() {
        return config.panEnabled;
    }

    @Override
    public final Point3D[] getHorizonPoints(Point3D view) {
        return new Point3D[0];
    }
}
