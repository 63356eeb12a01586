/*
 * Move callbacks: OverlayMapView calls onCenter after setMapCenter and onZoom after setZoomLevel.
 */
package com.map.mylib.view;

public interface MapMoveListener {
    void onMove();

    void onZoom();

    void onCenter();
}
