/*
 * Takes a snapshot of the view's size, projection, world size and centre at construction, so a new
 * Projection is needed after the view moves or zooms. Longitude maps linearly to world x, latitude
 * goes through Util.y for the source's projection, and pixels are world coordinates shifted so
 * that the centre lands mid-view.
 */
package com.map.mylib.view;

import android.graphics.Point;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.util.Util;

/**
 * Converts between points and pixels of the map view as it is now (its centre, zoom and scale),
 * in the unrotated map plane the overlays draw in; the view turns that plane by its rotation.
 */
public class Projection {
    private final int width, height, projection;
    private final double worldSize, centerX, centerY;

    Projection(OverlayMapView view) {
        width = view.getWidth();
        height = view.getHeight();
        projection = view.getTileSource() == null ? 1 : view.getTileSource().projection;
        int tileSize = view.getTileSource() == null ? 256 : view.getTileSource().getTileSize();
        // World width in pixels; e.g. 256 × 1 × 2^3 = 2048 at zoom 3.
        worldSize = tileSize * view.scale * Math.pow(2, view.getZoomLevel());
        centerX = x(view.longitudeE6);
        centerY = y(view.latitudeE6);
    }

    private double x(int longitudeE6) {
        // Linear in longitude: -180° maps to 0, 0° to half the world, 180° to the full width.
        return (longitudeE6 / 1E6 + 180) / 360 * worldSize;
    }

    private double y(int latitudeE6) {
        return Util.y(latitudeE6, projection) * worldSize;
    }

    public GeoPoint fromPixels(float x, float y) {
        // The pixel offset from the view's middle is added to the centre's world position, then
        // mapped back to degrees.
        double wx = centerX + x - width / 2, wy = centerY + y - height / 2;
        return new GeoPoint(Util.latitude(wy / worldSize, projection),
                (int) Math.round((wx / worldSize * 360 - 180) * 1E6));
    }

    public Point toPixels(GeoPoint point, Point reuse) {
        Point out = reuse == null ? new Point() : reuse;
        // The inverse of fromPixels; e.g. the centre point lands at (width/2, height/2).
        out.set((int) Math.round(x(point.longitudeE6) - centerX + width / 2),
                (int) Math.round(y(point.latitudeE6) - centerY + height / 2));
        return out;
    }

    /** The points as one path in pixels from base, at this projection's zoom level (zoomLevel). */
    public android.graphics.Path toPixels(java.util.List<GeoPoint> points, GeoPoint base, int zoomLevel) {
        android.graphics.Path path = new android.graphics.Path();
        for (int i = 0; i < points.size(); i++) {
            // Offsets from base rather than from the centre, so the path stays valid while the map
            // pans at this zoom.
            float px = (float) (x(points.get(i).longitudeE6) - x(base.longitudeE6)), py = (float) (y(points.get(i).latitudeE6) - y(base.latitudeE6));
            if (i == 0)
                path.moveTo(px, py);
            else
                path.lineTo(px, py);
        }
        return path;
    }
}
