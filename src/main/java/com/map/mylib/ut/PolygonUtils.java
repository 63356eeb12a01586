/*
 * Separating-axis overlap test between a convex polygon and an axis-aligned rectangle; span
 * projects a point list onto one axis and returns its minimum and maximum.
 */
package com.map.mylib.ut;

public class PolygonUtils {
    /**
     * Whether the convex polygon {x0,y0,x1,y1,...} (closed: the first point repeated last)
     * overlaps the rectangle left/top/right/bottom. Tested on the separating axes: the
     * rectangle's two and the normal of each polygon edge.
     */
    public static boolean intersectsRect(int left, int top, int right, int bottom, float[] polygon) {
        float[] rect = {left, top, right, top, right, bottom, left, bottom, left, top};
        // Two slots per axis: (1, 0) and (0, 1) for the rectangle, then one normal per polygon
        // edge; the last two slots are never filled and stay zero.
        float[] axes = new float[polygon.length + 4];
        axes[0] = 1;
        axes[3] = 1;
        for (int i = 0; i + 3 < polygon.length; i += 2) {
            // The normal of the edge (dx, dy) is (-dy, dx); e.g. the edge (0,0)→(10,0) gives the
            // axis (0, 10).
            axes[4 + i] = polygon[i + 1] - polygon[i + 3];
            axes[5 + i] = polygon[i + 2] - polygon[i];
        }
        for (int a = 0; a + 1 < axes.length; a += 2) {
            // Zero axes, from the unfilled slots or a repeated point, separate nothing and are
            // skipped.
            if (axes[a] == 0 && axes[a + 1] == 0) {
                continue;
            }
            float[] p = span(polygon, axes[a], axes[a + 1]);
            float[] r = span(rect, axes[a], axes[a + 1]);
            // Only disjoint spans separate; spans that just touch count as an overlap.
            if (p[1] < r[0] || r[1] < p[0]) {
                return false;
            }
        }
        return true;
    }

    private static float[] span(float[] points, float ax, float ay) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < points.length; i += 2) {
            float d = points[i] * ax + points[i + 1] * ay;
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        return new float[] {min, max};
    }
}
