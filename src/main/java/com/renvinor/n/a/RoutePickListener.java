/*
 * Three callbacks that split route picking into picking each endpoint and then requesting the
 * route between them.
 */
package com.renvinor.n.a;

import com.renvinor.geom.MapPos;

/**
 * The receiver of the route picks of RouteClickListener: the start, the end (both in the map's
 * layer coordinates), then the route request between them in latitude/longitude.
 */
public interface RoutePickListener {
    void onStartPicked(MapPos start);

    void onEndPicked(MapPos end);

    void onRouteRequested(double startLat, double startLon, double endLat, double endLon);
}
