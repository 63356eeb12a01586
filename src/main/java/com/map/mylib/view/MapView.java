/*
 * Builds the layout once in the constructor: the OverlayMapView filling the parent, then
 * optionally a plus and a minus button that change the zoom by one. Most methods pass straight
 * through to the tile view's fields and methods, so MapView holds no map state of its own.
 */
package com.map.mylib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.map.mylib.tiles.TileSource;

import java.util.List;

import org.andnav.osm.util.GeoPoint;

/**
 * The 2-D tile map: the drawing view (getTileView) and, unless zoomControls is 0, the zoom
 * buttons, at the bottom (1) or the top (2) on the left.
 */
public class MapView extends RelativeLayout {
    private final OverlayMapView tileView;
    private final MapController controller;

    public MapView(Context context, int zoomControls, int showScaleBar) {
        super(context);
        tileView = new OverlayMapView(context);
        // Only the value 1 turns the scale bar on.
        tileView.showScaleBar = showScaleBar == 1;
        controller = new MapController(tileView);
        addView(tileView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (zoomControls != 0) {
            LayoutParams in = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            in.addRule(ALIGN_PARENT_LEFT);
            // Any nonzero value other than 2 puts the buttons at the bottom.
            in.addRule(zoomControls == 2 ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
            in.setMargins(10, 60, 10, 60);
            addView(zoomButton(context, "+", 1, 0x4D2), in);
            LayoutParams out = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The minus button is placed right of the plus button by that button's id, so the two
            // ids must stay distinct among this layout's children.
            out.addRule(RIGHT_OF, 0x4D2);
            out.addRule(ALIGN_TOP, 0x4D2);
            addView(zoomButton(context, "-", -1, 0x4D3), out);
        }
    }

    public MapView(Context context, AttributeSet attrs) {
        // From XML: zoom buttons at the bottom and a scale bar, then the XML android:id is
        // applied, or NO_ID when it is absent.
        this(context, 1, 1);
        setId(context.obtainStyledAttributes(attrs, new int[] {android.R.attr.id}).getResourceId(0, NO_ID));
    }

    private TextView zoomButton(Context context, String text, final int step, int id) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(28);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(80);
        button.setBackgroundColor(Color.argb(200, 255, 255, 255));
        button.setTextColor(Color.DKGRAY);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setZoomLevel clamps to 0..maxZoom, so a press at either end leaves the zoom as
                // it is, though onZoom is still called.
                tileView.setZoomLevel(tileView.getZoomLevel() + step);
            }
        });
        return button;
    }

    public OverlayMapView getTileView() {
        return tileView;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return tileView.overlays;
    }

    public int getZoomLevel() {
        return tileView.getZoomLevel();
    }

    public double getZoomLevelScaled() {
        // The integer zoom plus log2 of the scale; e.g. zoom 12 at scale 2 gives 13.0, and at
        // scale 1.5 about 12.58.
        return tileView.getZoomLevel() + Math.log(tileView.scale) / Math.log(2);
    }

    public TileSource getTileSource() {
        return tileView.getTileSource();
    }

    public void setTileSource(TileSource source) {
        tileView.setTileSource(source);
    }

    public void setMoveListener(MapMoveListener listener) {
        tileView.moveListener = listener;
    }

    public GeoPoint getMapCenter() {
        return tileView.getMapCenter();
    }

    public void setBearing(float bearing) {
        // The bearing goes straight into the field; no move listener is told.
        tileView.rotation = bearing;
        tileView.invalidate();
    }
}
