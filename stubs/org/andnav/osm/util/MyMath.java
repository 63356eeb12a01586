package org.andnav.osm.util;

/** Stands in for the andnav OpenStreetMap utility MyMath (not served). */
public class MyMath {
    /** v modulo n, always in [0, n). */
    public static int mod(int v, int n) {
        return ((v % n) + n) % n;
    }
}
