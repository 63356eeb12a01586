package org.andnav.osm.util;

import org.andnav.osm.views.util.Util;

/**
 * Stands in for the andnav OpenStreetMap utility BoundingBoxE6 (not served): the box of a map
 * tile in micro-degrees, with the projection it was made in.
 */
public class BoundingBoxE6 {
    final int north, east, south, west, projection;

    public BoundingBoxE6(int north, int east, int south, int west, int projection) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
        this.projection = projection;
    }

    public int getLatNorthE6() {
        return north;
    }

    public int getLatSouthE6() {
        return south;
    }

    public int getLonEastE6() {
        return east;
    }

    public int getLonWestE6() {
        return west;
    }

    /** The point's place in the box: [0] down from the north edge, [1] right from the west edge. */
    public float[] getRelativePositionOfGeoPointInBoundingBoxWithExactGudermannInterpolation(int latitudeE6, int longitudeE6) {
        double n = Util.y(north, projection), s = Util.y(south, projection);
        return new float[] {(float) ((Util.y(latitudeE6, projection) - n) / (s - n)),
                (float) ((longitudeE6 - west) / (double) (east - west))};
    }
}
