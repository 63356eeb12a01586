package routeserver;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The route server's way: the shortest by length over the roads, not the one of fewest roads. */
public class RouteServerTest {
    @Test
    public void shortestWayByLengthWithTheLegsToTheNearestJunctions() throws Exception {
        RouteServer.start();
        // Azadi Square to Valiasr St / Motahari St: 5 roads by Sheikh Fazlollah and Hemmat are
        // longer than the 6 of Azadi St, Enghelab St and Valiasr St
        String[] way = {"1", "2", "3", "4", "5", "8", "9"};
        double[] from = {35.699773, 51.337781}, to = {35.727100, 51.409600};
        JSONObject route = new JSONObject(RouteServer.answer(from[0], from[1], to[0], to[1]));
        JSONArray path = route.getJSONArray("path");
        assertEquals(way.length + 2, path.length());
        double length = RouteServer.distance(RouteServer.junctions.get("9"), to);
        for (int i = 0; i < way.length; i++) {
            double[] j = RouteServer.junctions.get(way[i]);
            assertEquals(j[0], path.getJSONArray(i + 1).getDouble(0), 0);
            assertEquals(j[1], path.getJSONArray(i + 1).getDouble(1), 0);
            if (i > 0) {
                length += RouteServer.distance(RouteServer.junctions.get(way[i - 1]), j);
            }
        }
        assertEquals(to[0], path.getJSONArray(way.length + 1).getDouble(0), 0);
        assertEquals(Math.round(length), route.getLong("length"));
    }
}
