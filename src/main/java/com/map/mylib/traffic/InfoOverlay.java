/*
 * Overlay subclass that only keeps the activity and the view it was given; its draw is empty, so
 * adding it to a map changes nothing drawn.
 */
package com.map.mylib.traffic;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;

import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;

/** The overlay that owns the map screen's bottom info area; it draws nothing on the map. */
public class InfoOverlay extends Overlay {
    final Activity activity;
    final View area;

    public InfoOverlay(Activity activity, View area) {
        this.activity = activity;
        this.area = area;
    }

    @Override
    protected void draw(Canvas canvas, OverlayMapView view) {
    }
}
