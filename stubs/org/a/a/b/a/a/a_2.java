package org.a.a.b.a.a;

/** Stands in for the andnav OpenStreetMap constants interface OpenStreetMapViewConstants. */
public interface a_2 {
}
