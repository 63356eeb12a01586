/*
 * Answers the projection contract for a globe through a SphericalProjection mapper. toSurface
 * pushes a point out to length 500000, and intersectRay solves a ray–sphere quadratic. toPolygon
 * samples arcs between every pair of view corners, unprojects the samples through mapper to
 * longitude and latitude, and returns a hull or a bounding box. buildMesh lays a 65 × 65 vertex
 * grid using the same mapper, and getHorizonPoints returns a 36-point circle.
 */
package com.renvinor.projection;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;
import com.renvinor.geom.MutableVector3D;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.projection2.SphericalProjection;
import com.renvinor.util.Constants;
import com.renvinor.util.Mesh;
import com.renvinor.util.MeshBuilder;
import com.renvinor.util.PolygonUtils;

import java.util.ArrayList;
import java.util.List;

public final class SphereProjection implements Projection {
    /**
     * Used by toPolygon for unprojecting and arc stepping and by buildMesh for vertices and
     * normals; getMapper also returns it.
     */
    private final com.renvinor.projection2.Projection mapper = new SphericalProjection();

    @Override
    public final float groundResolution(float screen, int zoom) {
        return 500000.0f * screen / (zoom * Constants.RESOLUTION_SCALE);
    }

    @Override
    public final float maxDistance(Point3D origin, Point3D goal, float dir) {
        // Uses the origin-to-goal distance in place of height, and unlike PlaneProjection it
        // halves the tilted case: distance 1000 at dir 35 gives 399.76 × 0.819 / 2 ≈ 163.7, still
        // capped at 5000.
        double value = new Vector3D(origin, goal).length();
        value = Math.min(0.9 * value, Math.max(value - 600.2401123046875, 0.25)); // keep altitude above the ground
        if (Math.abs(dir - 35.0f) < 90.0f) {
            // 0.6108652353286743 is 35 degrees in radians
            value = value * Math.cos(0.6108652353286743) / Math.cos((dir - 35.0f) * 0.017453292f) / 2.0;
        }
        return (float) Math.min(value, 5000.0);
    }

    @Override
    public final float scaledDistance(Point3D origin, Point3D goal, float dir, double rel) {
        // The cap applies for dir below 55 and is π/2 times wider than PlaneProjection's. The
        // result is then floored at 500000 × (1 − cos(π/32)) ≈ 2408, so even rel 0 returns about
        // 2408.
        final double length = new Vector3D(origin, goal).length();
        double value = length * rel;
        if (dir + 35.0f < 90.0f) {
            value = Math.min(value, length * Math.cos(0.6108652353286743) / Math.cos((dir + 35.0f) * 0.017453292f) * 1.1 * Math.PI / 2.0);
        }
        return (float) Math.max(value, 500000.0 * (1.0 - Math.cos(Math.PI / 32.0)));
    }

    @Override
    public final int zoomScale(final com.renvinor.projections.Projection tile, final int zoom) {
        // Ignores tile: zoom 4 gives 1 << 2 = 4, and zoom 6 or more gives 1.
        return zoom < 6 ? 1 << (6 - zoom) : 1;
    }

    @Override
    public final Envelope toPolygon(final Point3D[] view) {
        List<MapPos> poly = new ArrayList<MapPos>();
        MutableMapPos geo = new MutableMapPos();
        MutableMapPos startGeo = new MutableMapPos();
        MutableMapPos base = new MutableMapPos();
        double sfunc = Double.MAX_VALUE;
        double efunc = -Double.MAX_VALUE;
        double wfunc = Double.MAX_VALUE;
        double nfunc = -Double.MAX_VALUE;
        // Every pair of view points is joined, not only neighbours, so n corners give n(n − 1)/2
        // arcs. With one point or none the loop never runs, and the bounds keep their starting
        // extremes.
        for (int i = 0; i < view.length - 1; ++i) {
            Point3D start = view[i];
            mapper.unproject(start.x, start.y, start.z, startGeo);
            double factor1 = Math.cos(startGeo.y * Math.PI / 180.0);
            for (int j = i + 1; j < view.length; ++j) {
                Point3D end = view[j];
                mapper.unproject(end.x, end.y, end.z, base);
                // Takes the smaller endpoint cosine of latitude, floored at 0.1, times 18. Suppose
                // distance / 500000 amounts to 36°: at the equator factor2 is 18 and steps is 2,
                // while with both points at latitude 60° factor2 is 9 and steps is 4.
                double factor2 = Math.max(0.1, Math.min(factor1, Math.cos(base.y * Math.PI / 180.0))) * 18.0;
                // subdivide the great circle arc, finer at high latitudes
                final int steps = (int) Math.ceil(mapper.distance(start, end) / 500000.0 / Math.PI * 180.0 / factor2);
                // The matrix is built for the fraction 1/steps and applied once per step to the
                // previous sample. Each pair therefore adds steps + 1 points, start first.
                // Identical points give steps 0 and a single sample.
                double[] matrix = mapper.interpolateMatrix(start, end, steps > 0 ? 1.0 / steps : 0.0);
                Point3D base3d = start;
                for (int step = 0; step <= steps; ++step) {
                    if (step > 0) {
                        base3d = PolygonUtils.transformPoint(base3d, matrix);
                    }
                    mapper.unproject(base3d.x, base3d.y, base3d.z, geo);
                    poly.add(new MapPos(geo));
                    wfunc = Math.min(wfunc, geo.x);
                    efunc = Math.max(efunc, geo.x);
                    sfunc = Math.min(sfunc, geo.y);
                    nfunc = Math.max(nfunc, geo.y);
                }
            }
        }

        // wide longitude span: extend to the full longitude range
        if (efunc - wfunc > 90.0) {
            // A box that crosses the equator and spans over 90° of longitude returns the whole
            // globe at once. Otherwise at most one of the next two blocks runs, stretching the box
            // to the pole on its side and adding four corners at ±180, which count toward the
            // limit of 16 below.
            if (sfunc < 0.0 && nfunc > 0.0) {
                return new Envelope(-180.0, 180.0, -90.0, 90.0);
            }
            if (sfunc < 0.0) {
                poly.add(new MapPos(-180.0, -90.0));
                poly.add(new MapPos(180.0, -90.0));
                poly.add(new MapPos(-180.0, nfunc));
                poly.add(new MapPos(180.0, nfunc));
                sfunc = -90.0;
            }
            if (nfunc > 0.0) {
                poly.add(new MapPos(-180.0, sfunc));
                poly.add(new MapPos(180.0, sfunc));
                poly.add(new MapPos(-180.0, 90.0));
                poly.add(new MapPos(180.0, 90.0));
                nfunc = 90.0;
            }
            wfunc = -180.0;
            efunc = 180.0;
        }

        // for many points use a rectangle rather than the convex hull
        Envelope envelope;
        if (poly.size() > 16) {
            envelope = new Envelope(wfunc, efunc, sfunc, nfunc);
        } else {
            final MapPos[] conv = PolygonUtils.convexHull(poly.toArray(new MapPos[poly.size()]));
            envelope = new Envelope(conv);
        }
        return envelope;
    }

    @Override
    public final Point3D project(final Point3D geo) {
        return geo;
    }

    @Override
    public final com.renvinor.projection2.Projection getMapper() {
        return mapper;
    }

    @Override
    public final double[] intersectRay(final Point3D origin, final Vector3D lookV, final boolean inpoints) {
        // ray and sphere intersection, scaled to a unit sphere
        final double a = (lookV.x * lookV.x + lookV.y * lookV.y + lookV.z * lookV.z) * 4.000000016384e-12;
        final double b = (origin.x * lookV.x + origin.y * lookV.y + origin.z * lookV.z) * 2.0 * 4.000000016384e-12;
        final double disc = b * b - ((origin.x * origin.x + origin.y * origin.y + origin.z * origin.z) * 4.000000016384e-12 - 1.0) * (4.0 * a);
        double[] ps;
        if (disc < 0.0) {
            // On a miss with inpoints set, −b / 2a is the t of the ray's closest approach to the
            // centre.
            ps = inpoints ? new double[] { b * -0.5 / a } : new double[0];
        } else if (disc == 0.0) {
            ps = new double[] { b * -0.5 / a };
        } else {
            final double sqrt = Math.sqrt(disc);
            // sp is the (−b − √disc) / 2a root and sm the other one; the comparison puts the
            // smaller t first.
            final double sp = -0.5 * (b + sqrt) / a;
            final double sm = (b - sqrt) * -0.5 / a;
            ps = sp < sm ? new double[] { sp, sm } : new double[] { sm, sp };
        }
        return ps;
    }

    @Override
    public final Point3D toSurface(final Point3D point) {
        // Scales the point along its direction to length 500000: (1000000, 0, 0) becomes (500000,
        // 0, 0).
        final double r2 = 500000.0 / Math.sqrt(point.x * point.x + point.y * point.y + point.z * point.z);
        return new Point3D(point.x * r2, point.y * r2, r2 * point.z);
    }

    @Override
    public final Mesh buildMesh() {
        // 64 x 64 grid over longitude and latitude
        final MeshBuilder bu = Mesh.newBuilder(65 * 65, 65 * 65, 65 * 65, 8192);

        final MutablePoint3D geo = new MutablePoint3D();
        final MutableVector3D normal = new MutableVector3D();
        for (int t = 0; t <= 64; ++t) {
            // Row t runs from latitude −90 to 90 while v falls from 1 to 0. Column i runs from
            // longitude −180 to 180 with u from 0 to 2, so vertex (i, t) has index i + 65t.
            // Columns 0 and 64 duplicate the ±180 seam with u 0 and 2.
            final float fy = 1.0f - 1.0f * t / 64.0f;
            final double mlat = 180.0 * t / 64.0 - 90.0;
            for (int i = 0; i <= 64; ++i) {
                mapper.project(360.0 * i / 64.0 - 180.0, mlat, 0.0, geo);
                mapper.normalAt(geo.x, geo.y, geo.z, normal);

                bu.addVertex(geo.x, geo.y, geo.z);
                bu.addNormal(normal.x, normal.y, normal.z);
                bu.addTexCoord(2.0f * i / 64.0f, fy);
            }
        }

        for (int t = 0; t < 64; ++t) {
            for (int i = 0; i < 64; ++i) {
                final int c0 = i + (t + 1) * 65;
                final int c1 = (i + 1) + t * 65;
                final int c2 = i + t * 65;
                final int c3 = (i + 1) + (t + 1) * 65;

                // Cell (i, t) splits into (i,t)-(i+1,t)-(i,t+1) and (i+1,t)-(i+1,t+1)-(i,t+1). The
                // two triangles share the c1–c0 diagonal, giving 8192 triangles in all, which
                // matches the builder size.
                bu.addTriangle(c2, c1, c0);
                bu.addTriangle(c1, c3, c0);
            }
        }

        return bu.build();
    }

    @Override
    public final Point3D canonicalize(Point3D geo) {
        return new Point3D(0.0, 0.0, 0.0);
    }

    @Override
    public final boolean isWrapping() {
        return false;
    }

    @Override
    public final Point3D[] getHorizonPoints(Point3D view) {
        Vector3D direction = new Vector3D(view.x, view.y, view.z);
        // The longest of the three cross products comes from the axis least aligned with view, so
        // the chosen diraxis is perpendicular to view and stays well away from zero length.
        // diraxis2 then completes the frame.
        Vector3D axisX = Vector3D.cross(direction, new Vector3D(1.0, 0.0, 0.0));
        Vector3D axisY = Vector3D.cross(direction, new Vector3D(0.0, 1.0, 0.0));
        Vector3D axisZ = Vector3D.cross(direction, new Vector3D(0.0, 0.0, 1.0));
        // use the longest cross product as the first axis of the horizon circle
        if (!(axisY.length() > axisX.length())) {
            axisY = axisX;
        }
        Vector3D diraxis = (axisZ.length() > axisY.length() ? axisZ : axisY).normalized();
        Vector3D diraxis2 = Vector3D.cross(direction, diraxis).normalized();

        // center and radius of the horizon circle
        final double scale = 2.49999998976E11 / Vector3D.dot(direction, direction);
        final Vector3D center = new Vector3D(direction.x * scale, direction.y * scale, scale * direction.z);
        final double r = Math.sqrt(Math.max(0.0, 2.49999998976E11 - Vector3D.dot(center, center)));
        Point3D[] array = new Point3D[36];
        for (int i = 0; i < array.length; ++i) {
            // The angle steps by −10°, so the points run 0°, −10°, …, −350° around the circle.
            final float angle = -i * 10.0f * 0.017453292f;
            final double a1 = Math.cos(angle) * r;
            final double b1 = Math.sin(angle) * r;
            array[i] = new Point3D(diraxis.x * a1 + diraxis2.x * b1 + center.x, diraxis.y * a1 + diraxis2.y * b1 + center.y, a1 * diraxis.z + b1 * diraxis2.z + center.z);
        }
        return array;
    }
}
