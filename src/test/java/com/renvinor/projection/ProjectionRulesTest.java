/*
 * Checks the three projection layers through round trips and ray casts. It covers Web Mercator
 * between lon/lat degrees and metres, the plane mapper that takes map positions into render space
 * and back, and the ray intersections of the plane and sphere surface models. Each test builds its
 * own objects, and only the plane test changes state, by turning panning on in the view it shares
 * with its plane.
 */
package com.renvinor.projection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.projections.WebMercatorProjection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three projection layers: map CRS, render-space mapping and surface model. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionRulesTest {

    @Test
    public void webMercatorConvertsMetresAndLonLatBothWays() {
        WebMercatorProjection mercator = new WebMercatorProjection();
        // On the spherical Web Mercator, x is the earth radius 6378137 m times the longitude in
        // radians: 51.389° is 0.8969 rad, which gives about 5720597 m.
        MapPos metres = mercator.projectPoint(new MapPos(51.389, 35.689));
        assertEquals(5720597.3, metres.x, 0.5);
        assertEquals(4257912.2, metres.y, 0.5);
        MapPos lonLat = mercator.unproject(metres.x, metres.y);
        assertEquals(51.389, lonLat.x, 1e-9);
        assertEquals(35.689, lonLat.y, 1e-9);
    }

    @Test
    public void planeWrapsHorizontallyOnlyWhenPanningIsEnabled() {
        MapContext context = new MapContext();
        PlaneProjection plane = new PlaneProjection(new WebMercatorProjection(), context.view);
        Point3D east = plane.getMapper().projectToPoint(new MapPos(190, 10));
        // Without panning, longitude 190 comes back clamped to 180.
        assertEquals(180, plane.getMapper().unprojectPoint(plane.project(east)).x, 1e-6);
        context.view.panEnabled = true;
        // With panning it wraps by one turn instead: 190 − 360 = −170.
        assertEquals(-170, plane.getMapper().unprojectPoint(plane.project(east)).x, 1e-6);
        // a ray from 1000 above the plane, straight down, meets it after one ray length
        assertArrayEquals(new double[] { 1000 }, plane.intersectRay(new Point3D(5, 5, 1000), new Vector3D(0, 0, -1), false), 1e-9);
        // A horizontal ray at height 1000 runs parallel to the plane and never meets it, so the
        // result is an empty array, not a parameter.
        assertEquals(0, plane.intersectRay(new Point3D(5, 5, 1000), new Vector3D(1, 0, 0), false).length);
    }

    @Test
    public void globeRayMeetsTheSphereTwiceOrGivesClosestApproach() {
        SphereProjection globe = new SphereProjection();
        // The ray starts at x = 1e6 and its direction reaches all the way to the origin. The
        // parameters 0.5 and 1.5 are therefore the points x = 500000 and x = −500000, on a sphere
        // of radius 500000 about the origin.
        assertArrayEquals(new double[] { 0.5, 1.5 }, globe.intersectRay(new Point3D(1e6, 0, 0), new Vector3D(-1e6, 0, 0), false), 1e-6);
        assertEquals(0, globe.intersectRay(new Point3D(1e6, 1e6, 0), new Vector3D(0, 0, 1), false).length);
        // With the last argument true, the same miss returns the closest approach instead. A ray
        // along z from (1e6, 1e6, 0) is nearest the centre at its start, parameter 0.
        assertArrayEquals(new double[] { 0 }, globe.intersectRay(new Point3D(1e6, 1e6, 0), new Vector3D(0, 0, 1), true), 1e-9);
        Point3D surface = globe.toSurface(new Point3D(3, 4, 0));
        // A point taken onto the surface lies 500000 from the origin, the same radius the hits
        // above give.
        assertEquals(500000, new Vector3D(new Point3D(), surface).length(), 1e-6);
    }
}
