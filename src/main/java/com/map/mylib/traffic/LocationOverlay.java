/*
 * Draws a target marker and the device location with its accuracy circle, placing both through the
 * view's projection after subtracting the offset set by setCenter. Location and target are plain
 * fields replaced by their setters and read on each draw; nothing is drawn for one that is still
 * null.
 */
package com.map.mylib.traffic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;

import org.andnav.osm.util.GeoPoint;

/** Draws the own location (blue dot) and the target point (red marker). */
public class LocationOverlay extends Overlay {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Location location;
    private Target target;
    /**
     * Degrees subtracted from every point before projecting; both stay 0 until setCenter is
     * called.
     */
    private double latitudeOffset, longitudeOffset;

    /** A target point; its name is its coordinates. */
    public static class Target extends GeoPoint {
        Target(GeoPoint point) {
            super(point.latitudeE6, point.longitudeE6);
        }

        public String getName() {
            return toDoubleString();
        }
    }

    public LocationOverlay(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The offset of the map's tiles, in degrees. */
    public void setCenter(double latitude, double longitude) {
        latitudeOffset = latitude;
        longitudeOffset = longitude;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setTarget(GeoPoint point) {
        target = new Target(point);
    }

    public Target getTarget() {
        return target;
    }

    private Point toPixels(OverlayMapView view, int latitudeE6, int longitudeE6) {
        // The offset becomes micro-degrees truncated to int, e.g. 0.0015° gives 1500, and is
        // subtracted from the point.
        return view.getProjection().toPixels(new GeoPoint(latitudeE6 - (int) (latitudeOffset * 1E6),
                longitudeE6 - (int) (longitudeOffset * 1E6)), null);
    }

    @Override
    protected void draw(Canvas canvas, OverlayMapView view) {
        if (target != null) {
            Point p = toPixels(view, target.latitudeE6, target.longitudeE6);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(211, 47, 47));
            // The marker head is a 10 dp circle 24 dp above the point, with a 4 dp stem down to
            // it, so the stem's foot marks the spot.
            canvas.drawCircle(p.x, p.y - 24 * density, 10 * density, paint);
            paint.setStrokeWidth(4 * density);
            canvas.drawLine(p.x, p.y - 24 * density, p.x, p.y, paint);
        }
        // Drawn after the target, so the location dot lies on top where the two overlap.
        if (location != null) {
            Point p = toPixels(view, (int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(60, 30, 136, 229));
            // Metres per screen pixel at this latitude: the equator length times cos(latitude),
            // divided by tile size, scale and 2^zoom; e.g. latitude 0, zoom 0, scale 1 and 256 px
            // tiles give about 156543 m per pixel.
            float meters = 40075016.7f * (float) Math.cos(Math.toRadians(location.getLatitude()))
                    / (float) (view.getTileSource() == null ? 256 : view.getTileSource().getTileSize())
                    / view.scale / (1 << view.getZoomLevel());
            // Accuracy in metres divided by metres per pixel is the radius in pixels; e.g. 50 m at
            // 5 m/px draws a 10 px circle.
            canvas.drawCircle(p.x, p.y, location.getAccuracy() / meters, paint);
            paint.setColor(Color.rgb(30, 136, 229));
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
        }
    }
}
