package com.renvinor.n.a;

import com.renvinor.geom.MapPos;

/**
 * The receiver of the route picks of RouteClickListener: the start, the end (both in the map's
 * layer coordinates), then the route request between them in latitude/longitude.
 */
public interface g {
    void a(MapPos start);

    void b(MapPos end);

    void a(double startLat, double startLon, double endLat, double endLon);
}
