/*
 * Triangulates a projected square of side 0.1 with a square hole of side 0.04 through
 * PolygonModel.triangulate on a GridProjection over Web Mercator. The result is a flat list of
 * Point3D, three points per triangle. Each triangle must have a positive signed area, and its
 * centroid must lie outside the hole. The areas together must equal the outer area minus the
 * hole's area within 0.1 percent.
 */
package com.renvinor.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.projection2.GridProjection;
import com.renvinor.projections.WebMercatorProjection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Polygons are triangulated through the GLU tessellator around their holes. */
public class TessellationTest {
    private final GridProjection base = new GridProjection(new WebMercatorProjection());

    private static ArrayList square(double x0, double y0, double size) {
        return new ArrayList(Arrays.asList(new MapPos(x0, y0), new MapPos(x0 + size, y0),
                new MapPos(x0 + size, y0 + size), new MapPos(x0, y0 + size)));
    }

    private static double area(Point3D a, Point3D b, Point3D c) {
        // Half the cross product of the two edges from a: positive when a, b, c run
        // counter-clockwise in x/y.
        return ((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 2;
    }

    @Test
    public void squareWithHoleIsCoveredOutsideTheHoleOnly() {
        List holes = new ArrayList();
        holes.add(square(51.03, 35.73, 0.04));
        List triangles = new ArrayList();
        PolygonModel.triangulate(base, square(51.0, 35.7, 0.1), holes, triangles);

        assertEquals(0, triangles.size() % 3);
        // A polygon with 8 vertices in all and one hole makes 8 + 2·1 − 2 = 8 triangles, or 24
        // points.
        assertEquals(8 * 3, triangles.size());
        Point3D holeLow = base.projectToPoint(new MapPos(51.03, 35.73));
        Point3D holeHigh = base.projectToPoint(new MapPos(51.07, 35.77));
        Point3D low = base.projectToPoint(new MapPos(51.0, 35.7));
        Point3D high = base.projectToPoint(new MapPos(51.1, 35.8));
        double total = 0;
        for (int i = 0; i < triangles.size(); i += 3) {
            Point3D a = (Point3D) triangles.get(i), b = (Point3D) triangles.get(i + 1), c = (Point3D) triangles.get(i + 2);
            double area = area(a, b, c);
            // every triangle faces up, along the grid's surface normal
            assertTrue(area > 0);
            total += area;
            double cx = (a.x + b.x + c.x) / 3, cy = (a.y + b.y + c.y) / 3;
            assertFalse(cx > holeLow.x && cx < holeHigh.x && cy > holeLow.y && cy < holeHigh.y);
        }
        // The expected areas treat each square's projected corners as an axis-aligned rectangle;
        // the tolerance is scaled to the expected area.
        double outer = (high.x - low.x) * (high.y - low.y);
        double hole = (holeHigh.x - holeLow.x) * (holeHigh.y - holeLow.y);
        assertEquals(outer - hole, total, (outer - hole) * 1e-3);
    }
}
