/*
 * Converts between longitude/latitude and projected meters with closed-form formulas. project and
 * projectInto scale longitude linearly and take the log of a tangent for latitude; unprojectInto
 * and toLonLat invert this with exp and atan. Instances hold nothing but two adapter objects, so
 * they all compare equal and share one hash.
 */
package com.renvinor.projections;

import com.renvinor.geom.Bounds;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.util.PointTransform;

/**
 * Spherical Web Mercator projection (EPSG:3857).
 */
public final class WebMercatorProjection extends Projection {
    /**
     * Square extent, symmetric about the origin on both axes.
     */
    private static final Bounds BOUNDS = new Bounds(-2.0037508342789244E07, 2.0037508342789244E07,
            2.0037508342789244E07, -2.0037508342789244E07);

    private final PointTransform unprojector = new Unprojector(this);
    private final PointTransform projector = new Projector(this);

    /**
     * Converts projected meters to longitude/latitude, clamping the longitude to [-180, 180].
     */
    public static MapPos toLonLat(final double x, final double y) {
        double lon = x * 8.983152841195214e-06;
        // Only toLonLat clamps; unprojectInto returns longitudes beyond 180 unchanged when x lies
        // outside the bounds.
        if (lon < -180.0) {
            lon = -180.0;
        } else if (lon > 180.0) {
            lon = 180.0;
        }
        final double lat = 114.59155902616465 * (Math.atan(Math.exp(1.567855942887398e-07 * y)) - 0.7853981633974483);
        return new MapPos(lon, lat);
    }

    @Override
    public final Bounds getBounds() {
        return BOUNDS;
    }

    @Override
    public final MapPos project(final double lon, final double lat) {
        // Math.max turns a negative tangent into 0, whose log is negative infinity, instead of the
        // NaN a negative argument would give.
        final double y = Math.log(Math.max(0.0, Math.tan(0.008726646259971648 * lat + 0.7853981633974483)))
                * 6.378137000000001E06;
        return new MapPos(111319.49079327358 * lon, y);
    }

    @Override
    public final void projectInto(final double lon, final double lat, final double z,
            final MutableMapPos out) {
        final double x = lon * 111319.49079327358;
        final double y = Math.log(Math.max(0.0, Math.tan(0.008726646259971648 * lat + 0.7853981633974483)))
                * 6.378137000000001E06;
        out.set(x, y, z);
    }

    @Override
    public final double[] getScaleMatrix(final double lat) {
        double s = 1.0 / Math.cos(0.017453292519943295 * lat);
        // Java zeroes the new array, so only the four diagonal entries are nonzero; s grows
        // without bound as the cosine nears 0.
        double[] m = new double[16];
        m[0] = s * 8.983152841195214e-06;
        m[5] = s * 8.983152841195214e-06;
        m[10] = s;
        m[15] = 1.0;
        return m;
    }

    @Override
    public final void unprojectInto(final double x, final double y, final double z,
            final MutableMapPos out) {
        final double lon = x * 8.983152841195214e-06;
        final double lat = 114.59155902616465 * (Math.atan(Math.exp(1.567855942887398e-07 * y)) - 0.7853981633974483);
        out.set(lon, lat, z);
    }

    @Override
    public final boolean equals(final Object other) {
        return other != null && getClass() == other.getClass();
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps hashCode consistent with equals, which treats every instance of
        // this class as equal.
        return "EPSG:3857".hashCode();
    }
}
