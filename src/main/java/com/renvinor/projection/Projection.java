/*
 * Declares the operations shared by the flat PlaneProjection and the spherical SphereProjection:
 * camera distance limits, view footprints, point projection, ray hits, surface meshes and horizon
 * points.
 */
package com.renvinor.projection;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.util.Mesh;

public interface Projection {

    float groundResolution(float meters, int zoom);

    float maxDistance(Point3D focus, Point3D center, float angle);

    float scaledDistance(Point3D focus, Point3D center, float angle, double ratio);

    int zoomScale(com.renvinor.projections.Projection baseTile, int zoom);

    Envelope toPolygon(final Point3D[] view);

    Point3D project(Point3D geo);

    com.renvinor.projection2.Projection getMapper();

    /**
     * Implementations return ray parameters along lookV in ascending order. The array is empty on
     * a miss, unless inpoints asks for one fallback value.
     */
    double[] intersectRay(final Point3D origin, final Vector3D lookV, final boolean inpoints);

    Point3D toSurface(final Point3D point);

    Mesh buildMesh();

    Point3D canonicalize(Point3D geo);

    boolean isWrapping();

    Point3D[] getHorizonPoints(Point3D view);
}
