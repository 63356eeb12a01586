package ir.at.route;

import com.renvinor.geom.i;

/**
 * Map click listener that picks the start and end points of a route
 */
public final class RouteClickListener extends com.renvinor.r.c {
    private i startPoint;
    private i endPoint;
    private com.renvinor.n.a.g routeCallback;

    public RouteClickListener(com.renvinor.n.a.g routeCallback) {
        this.routeCallback = routeCallback;
    }

    /**
     * Clicks alternate. The first stores the start, and the second stores the end and requests the
     * route. Both are then cleared, so the third click starts over. longClick is only logged.
     */
    @Override
    public final void a(double x, double y, boolean longClick) {
        i lonLat = new com.renvinor.i.a_2().b(x, y);
        com.renvinor.g.a_2.d("onMapClicked " + lonLat.a + " " + new com.renvinor.i.a_2().b(x, y).b + " longClick: " + longClick);

        if (startPoint == null) {
            startPoint = new com.renvinor.i.a_2().b(x, y);
            routeCallback.a(new i(x, y));
        } else if (endPoint == null) {
            endPoint = new com.renvinor.i.a_2().b(x, y);
            routeCallback.b(new i(x, y));

            routeCallback.a(startPoint.b, startPoint.a, endPoint.b, endPoint.a);

            startPoint = null;
            endPoint = null;
        }
    }
}
