package org.andnav.osm.util;

import android.location.Location;

/** Stands in for the andnav OpenStreetMap utility TypeConverter (not served). */
public class TypeConverter {
    public static GeoPoint locationToGeoPoint(Location location) {
        return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }
}
