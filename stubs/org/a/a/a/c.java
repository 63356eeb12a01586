package org.a.a.a;

/** Stands in for the andnav OpenStreetMap utility MyMath (not served). */
public class c {
    /** v modulo n, always in [0, n). */
    public static int a(int v, int n) {
        return ((v % n) + n) % n;
    }
}
