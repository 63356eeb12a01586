package org.andnav.osm.util;

/**
 * Stands in for the andnav OpenStreetMap utility GeoPoint (not served): a point in micro-degrees.
 */
public class GeoPoint {
    public int longitudeE6;
    public int latitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public void setCoordsE6(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public String toDoubleString() {
        return (latitudeE6 / 1E6) + "," + (longitudeE6 / 1E6);
    }
}
