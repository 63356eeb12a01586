/*
 * start() is synchronized and sets the flag before starting anything, so a server whose start
 * throws is never tried again.
 */
package ir.at.smap;

/** Starts the stand-in servers of stubs/ on 127.0.0.1, once per JVM. */
public class StubServers {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // each stand-in server of stubs/ is started here
        geocoder.GeocoderServer.start();
        tileserver.TileServer.start();
        routeserver.RouteServer.start();
    }
}
