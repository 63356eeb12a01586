package org.a.a.a;

import android.location.Location;

/** Stands in for the andnav OpenStreetMap utility TypeConverter (not served). */
public class d {
    public static b a(Location location) {
        return new b((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }
}
