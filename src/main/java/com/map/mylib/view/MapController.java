/*
 * Thin handle that forwards centre and zoom to OverlayMapView, which clamps both, tells its move
 * listener and redraws.
 */
package com.map.mylib.view;

import org.andnav.osm.util.GeoPoint;

/** Moves the map of a MapView. */
public class MapController {
    private final OverlayMapView view;

    MapController(OverlayMapView view) {
        this.view = view;
    }

    public void setCenter(GeoPoint center) {
        view.setMapCenter(center);
    }

    public void setZoom(int zoom) {
        view.setZoomLevel(zoom);
    }
}
