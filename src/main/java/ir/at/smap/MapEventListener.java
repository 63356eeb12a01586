/*
 * Map movement listener that keeps the activity's center overlay on the current map center after
 * moves and recentering. On moves it also refreshes bearing mode when that mode is on. Zooming
 * only redraws the location status. A null center overlay means its update is simply skipped.
 */
package ir.at.smap;

import com.map.mylib.view.MapMoveListener;

final class MapEventListener implements MapMoveListener {
    final atempa activity;

    private MapEventListener( atempa activity ){
        this.activity = activity;
    }

    /**
     * Only this constructor is reachable from other classes; it delegates and ignores the byte.
     */
    MapEventListener( atempa activity, byte ignored ){
        this(activity);
    }

    @Override
    public final void onMove() {
        if ( activity.centerOverlay != null ) {
            activity.centerOverlay.setMapCenter ( activity.mapView.getMapCenter() );
        }

        if (activity.bearingMode) {
            activity.updateBearingMode();
        }
    }

    @Override
    public final void onZoom() {

        activity.updateLocationStatus();

    }

    @Override
    public final void onCenter() {
        if (activity.centerOverlay != null) {
            activity.centerOverlay.setMapCenter(activity.mapView.getMapCenter());
        }
    }

}
