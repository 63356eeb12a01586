package org.a.a.a;

/**
 * Stands in for the andnav OpenStreetMap utility GeoPoint (org.andnav.osm.util.GeoPoint, not
 * served): a point in micro-degrees, latitude in b, longitude in a.
 */
public class b {
    public int a;
    public int b;

    public b(int latitudeE6, int longitudeE6) {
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
