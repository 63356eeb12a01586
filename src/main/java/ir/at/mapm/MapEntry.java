/*
 * Record of one saved place: id, name, integer coordinates and zoom.
 */
package ir.at.mapm;

public final class MapEntry {
	int id;

	String name;
	int latitude;

	int longitude;

	int zoom;

}
