package com.renvinor.projections;

import com.renvinor.geom.Bounds;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;

/**
 * Abstract base class for map projections.
 */
public abstract class Projection {
    /**
     * Returns the bounds in projection space.
     * 
     * @return The bounds of the projection.
     */
    public abstract Bounds getBounds();

    /**
     * Projects a point from internal coordinate system into projection coordinate system.
     * 
     * @param mapPos
     *            The point in the internal coordinate system.
     * @return The point in projection coordinate system.
     */
    public final MapPos projectPoint(final MapPos mapPos) {
        // Keeps the input z, unlike project(lon, lat), which is 2D only.
        final MutableMapPos out = new MutableMapPos();
        // Any projection must fill all three coordinates of out, because the result is built from
        // every field.
        projectInto(mapPos.x, mapPos.y, mapPos.z, out);
        return new MapPos(out);
    }

    /**
     * Projects a 2D point from internal coordinate system into projection coordinate system.
     * 
     * @param lon
     *            The x coordinate of the 2D point, in internal coordinate system.
     * @param lat
     *            The y coordinate of the 2D point, in internal coordinate system.
     * @return The transformed 2D point in projection coordinate system.
     */
    public abstract MapPos project(final double lon, final double lat);

    /**
     * Projects a 3D point from internal coordinate system into projection coordinate system.
     * 
     * @param lon
     *            The x coordinate of the point, in internal coordinate system.
     * @param lat
     *            The y coordinate of the point, in internal coordinate system.
     * @param alt
     *            The z coordinate, along Z axis in internal coordinate system.
     * @param out
     *            Receives the transformed point in projection coordinate system.
     */
    public abstract void projectInto(final double lon, final double lat, final double alt,
            final MutableMapPos out);

    /**
     * Returns a 4x4 scale matrix for the given latitude.
     */
    public abstract double[] getScaleMatrix(final double lat);

    /**
     * Unprojects a point from projection coordinate system into internal coordinate system.
     * 
     * @param mapPos
     *            The point in projection coordinate system.
     * @return The transformed point in internal coordinate system.
     */
    public final MapPos unprojectPoint(final MapPos mapPos) {
        // Three-dimensional counterpart of unproject. The z value goes through unprojectInto.
        final MutableMapPos out = new MutableMapPos();
        // A fresh MutableMapPos is made per call, so this method keeps no shared scratch state
        // between threads.
        unprojectInto(mapPos.x, mapPos.y, mapPos.z, out);
        return new MapPos(out);
    }

    /**
     * Unprojects a 2D/3D point from projection coordinate system into internal coordinate system.
     * 
     * @param x
     *            The x coordinate of the point, in projection coordinate system.
     * @param y
     *            The y coordinate of the point, in projection coordinate system.
     * @param z
     *            The z coordinate, along Z axis in projection coordinate system.
     * @param out
     *            Receives the point in internal coordinate system.
     */
    public abstract void unprojectInto(final double x, final double y, final double z,
            final MutableMapPos out);

    /**
     * 2D convenience. It unprojects with z = 0 and returns only x and y, so any height the
     * projection computes is discarded.
     */
    public final MapPos unproject(final double x, final double y) {
        final MutableMapPos out = new MutableMapPos();
        unprojectInto(x, y, 0, out);
        return new MapPos(out.x, out.y);
    }
}
