package org.andnav.osm.util;

/**
 * Stands in for the andnav OpenStreetMap utility GeoPoint (not served): a point in micro-degrees,
 * latitude in b, longitude in a.
 */
public class GeoPoint {
    public int a;
    public int b;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.b = latitudeE6;
        this.a = longitudeE6;
    }

    public void a(int latitudeE6, int longitudeE6) {
        this.b = latitudeE6;
        this.a = longitudeE6;
    }

    public String c() {
        return (b / 1E6) + "," + (a / 1E6);
    }
}
