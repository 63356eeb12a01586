/*
 * Field holder filled by the constructor; latitude and longitude are the raw integers read from
 * the table.
 */
package ir.at.mapm;

/**
 * One area the user downloaded himself (a row of tblmymap).
 */
final class OwnMapItem {
	String name;
	int[] zoomLevels;
	int latitude;
	int longitude;

	OwnMapItem(String name, int[] zoomLevels, int latitude, int longitude) {
		this.name = name;
		this.zoomLevels = zoomLevels;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
