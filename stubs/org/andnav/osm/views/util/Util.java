package org.andnav.osm.views.util;

import org.andnav.osm.util.BoundingBoxE6;

/**
 * Stands in for the andnav OpenStreetMap views Util (not served): map tiles of a point and the
 * box of a tile, tile = {row (y), column (x)}. The projection is the spherical Mercator (1) of all
 * the app's maps.
 */
public class Util {
    /** The Mercator y of a latitude, 0 at the north edge of the world and 1 at the south edge. */
    public static double y(int latitudeE6, int projection) {
        double phi = Math.toRadians(latitudeE6 / 1E6);
        return (1 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / Math.PI) / 2;
    }

    /** The latitude in micro-degrees at Mercator y (the inverse of y). */
    public static int latitude(double y, int projection) {
        double phi = 2 * Math.atan(Math.exp((1 - 2 * y) * Math.PI)) - Math.PI / 2;
        return (int) Math.round(Math.toDegrees(phi) * 1E6);
    }

    public static int[] getMapTileFromCoordinates(int latitudeE6, int longitudeE6, int zoom, int projection) {
        int n = 1 << zoom;
        int row = (int) Math.floor(y(latitudeE6, projection) * n);
        int col = (int) Math.floor((longitudeE6 / 1E6 + 180) / 360 * n);
        return new int[] {Math.max(0, Math.min(n - 1, row)), Math.max(0, Math.min(n - 1, col))};
    }

    public static BoundingBoxE6 getBoundingBoxFromMapTile(int[] tile, int zoom, int projection) {
        double n = 1 << zoom;
        return new BoundingBoxE6(latitude(tile[0] / n, projection),
                (int) Math.round((tile[1] + 1) / n * 360E6 - 180E6),
                latitude((tile[0] + 1) / n, projection),
                (int) Math.round(tile[1] / n * 360E6 - 180E6), projection);
    }
}
