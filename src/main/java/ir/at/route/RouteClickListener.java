/*
 * Turns two map clicks into a route's start and end points, reports each one to the callback, and
 * then requests a route between them. Click coordinates arrive in Web Mercator units. They are
 * unprojected to longitude/latitude for storage, but the picked callbacks receive the raw
 * projected position. After the second click both points are cleared, so the third click starts a
 * new pair.
 */
package ir.at.route;

import com.renvinor.balloon.NotifyingController;
import com.renvinor.geom.MapPos;
import com.renvinor.log.Logger;
import com.renvinor.projections.WebMercatorProjection;

/**
 * Map click listener that picks the start and end points of a route
 */
public final class RouteClickListener extends NotifyingController {
    private MapPos startPoint;
    private MapPos endPoint;
    private com.renvinor.n.a.RoutePickListener routeCallback;

    public RouteClickListener(com.renvinor.n.a.RoutePickListener routeCallback) {
        this.routeCallback = routeCallback;
    }

    @Override
    public final void onPositionChanged(double x, double y, boolean longClick) {
        MapPos lonLat = new WebMercatorProjection().unproject(x, y);
        Logger.d("onMapClicked " + lonLat.x + " " + new WebMercatorProjection().unproject(x, y).y + " longClick: " + longClick);

        // The longClick flag is only logged, so short and long clicks advance the same two-step
        // pick.
        if (startPoint == null) {
            startPoint = new WebMercatorProjection().unproject(x, y);
            routeCallback.onStartPicked(new MapPos(x, y));
        } else if (endPoint == null) {
            endPoint = new WebMercatorProjection().unproject(x, y);
            routeCallback.onEndPicked(new MapPos(x, y));

            // Arguments go latitude before longitude (y before x) for each point, e.g. a start
            // unprojected to (51.4, 35.7) is passed as 35.7, 51.4.
            routeCallback.onRouteRequested(startPoint.y, startPoint.x, endPoint.y, endPoint.x);

            startPoint = null;
            endPoint = null;
        }
    }
}
