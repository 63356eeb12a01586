/*
 * Holds the map state (centre in micro-degrees, zoom, scale, rotation) in fields that Projection
 * reads and overlays draw against. setTileSource rebuilds the fixed layers at the front of the
 * overlay list, then applies the zoom again. setMapCenter and setZoomLevel clamp, tell the move
 * listener and invalidate. onDraw rotates the canvas, lets each overlay draw in list order, then
 * draws the scale bar level.
 */
package com.map.mylib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.map.mylib.gesture.DragTracker;
import com.map.mylib.tiles.TileSource;
import com.map.mylib.traffic.TileOverlay;
import com.map.mylib.traffic.TrafficOverlay;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;

/**
 * Draws the map: its overlays in list order, the base tile layer first (and the traffic layer
 * when the map's source has the "yandextraffic" overlay), turned by the rotation about the view
 * centre, and the scale bar. Gestures go through MapGestureHandler.
 */
public class OverlayMapView extends View {
    public final List<Overlay> overlays = new ArrayList<>();
    public float rotation;
    public float scale = 1;
    public boolean dragEnabled;
    public DragTracker dragTracker = new DragTracker();
    public double offsetX, offsetY;
    /** The centre again, as centerX = latitude and centerY = longitude in micro-degrees. */
    public int centerX, centerY;
    public PanListener panListener;
    public MapMoveListener moveListener;
    /**
     * The current centre in micro-degrees, which Projection uses to place every point.
     */
    public int latitudeE6, longitudeE6;
    public boolean debugMode;
    boolean showScaleBar;
    private int zoomLevel;
    private TileSource tileSource;
    /**
     * Created once and reused, so changing sources keeps the same base layer object.
     */
    private final TileOverlay baseLayer = new TileOverlay(this, false);
    private TrafficOverlay trafficLayer;
    private final MapGestureHandler gestures = new MapGestureHandler(this, (byte) 0);
    private final GestureDetector detector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OverlayMapView(Context context) {
        super(context);
        detector = new GestureDetector(context, gestures);
        detector.setOnDoubleTapListener(gestures);
        paint.setTextSize(18);
        paint.setStrokeWidth(3);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public TileSource getTileSource() {
        return tileSource;
    }

    void setTileSource(TileSource source) {
        tileSource = source;
        // Removed and re-added at index 0, so the base layer is always drawn first and never
        // appears twice.
        overlays.remove(baseLayer);
        if (source != null) {
            if (source != baseLayer.getTileSource()) {
                baseLayer.setTileSource(source);
            }
            overlays.add(0, baseLayer);
        }
        // The traffic layer follows the source: it exists only while the source's overlay is named
        // "yandextraffic".
        boolean traffic = source != null && source.getOverlaySource() != null
                && "yandextraffic".equals(source.getOverlaySource().name);
        if (traffic && trafficLayer == null) {
            trafficLayer = new TrafficOverlay(getContext(), this);
            // Index 1 puts traffic right after the base layer, below every other overlay.
            overlays.add(1, trafficLayer);
        } else if (!traffic && trafficLayer != null) {
            overlays.remove(trafficLayer);
            trafficLayer.release();
            trafficLayer = null;
        }
        // Clamps the zoom again to the new source's maxZoom; e.g. 18 becomes 17 for a source whose
        // maxZoom is 17.
        setZoomLevel(zoomLevel);
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(latitudeE6, longitudeE6);
    }

    public void setMapCenter(GeoPoint center) {
        // Latitude is clamped to ±85° (±85,000,000), e.g. 89,000,000 becomes 85,000,000; longitude
        // is taken as given.
        latitudeE6 = centerX = Math.max(-85000000, Math.min(85000000, center.latitudeE6));
        longitudeE6 = centerY = center.longitudeE6;
        if (moveListener != null) {
            moveListener.onCenter();
        }
        invalidate();
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoom) {
        zoomLevel = Math.max(0, Math.min(tileSource == null ? 18 : tileSource.maxZoom, zoom));
        if (moveListener != null) {
            moveListener.onZoom();
        }
        invalidate();
    }

    public float getBearing() {
        return rotation;
    }

    public void resetRotation() {
        rotation = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(224, 224, 216));
        canvas.save();
        // Turning by 360 − rotation is a counter-clockwise turn by the bearing about the view
        // centre.
        canvas.rotate(360 - rotation, getWidth() / 2, getHeight() / 2);
        // Iterates a copy, so an overlay added or removed during drawing does not disturb the
        // loop.
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.drawLayer(canvas, this);
        }
        canvas.restore();
        if (showScaleBar) {
            drawScaleBar(canvas);
        }
    }

    /** A bar of a round length (1, 2 or 5 times a power of ten metres) of at most 150 px. */
    private void drawScaleBar(Canvas canvas) {
        double metersPerPixel = 40075016.7 * Math.cos(Math.toRadians(latitudeE6 / 1E6))
                / (256 * scale * Math.pow(2, zoomLevel));
        // The largest power of ten within 150 px, then 5 or 2 times it if that still fits; e.g. at
        // 1 m/px, 500 and 200 are too long, so 100 m at 100 px, while at 4 m/px 500 m fits, at 125
        // px.
        double meters = Math.pow(10, Math.floor(Math.log10(metersPerPixel * 150)));
        for (int k : new int[] {5, 2}) {
            if (meters * k <= metersPerPixel * 150) {
                meters *= k;
                break;
            }
        }
        float length = (float) (meters / metersPerPixel);
        int y = getHeight() - 40;
        paint.setColor(Color.BLACK);
        canvas.drawLine(10, y, 10 + length, y, paint);
        // Whole kilometres from 1000 m up, so 2000 m reads "2 km".
        canvas.drawText(meters >= 1000 ? (int) (meters / 1000) + " km" : (int) meters + " m", 10, y - 6, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gestures.onUp();
        }
        // Always claims the event, so the view keeps getting the rest of each gesture.
        return true;
    }
}
