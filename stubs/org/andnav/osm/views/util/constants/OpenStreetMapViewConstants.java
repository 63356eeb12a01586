package org.andnav.osm.views.util.constants;

/** Stands in for the andnav OpenStreetMap constants interface OpenStreetMapViewConstants. */
public interface OpenStreetMapViewConstants {
}
