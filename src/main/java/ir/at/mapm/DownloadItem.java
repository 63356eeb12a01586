/*
 * Plain holder for one catalogue map, filled once through the constructor; the three arrays are
 * stored by reference, so changing them afterwards also changes this item.
 */
package ir.at.mapm;

/**
 * One map of the download catalogue. state: 1 free, 2 to buy, 3 downloaded, 4 bought.
 */
final class DownloadItem {
	String name;
	String mapName;
	float sizeMb;
	int currentZoom;
	int state;
	int[] zoomLevels;
	int[] coordinates;
	int[] latLng;
	String fontTag;

	DownloadItem(String name, String mapName, float sizeMb, int currentZoom, int state,
			int[] zoomLevels, int[] coordinates, int[] latLng, String fontTag) {
		this.name = name;
		this.mapName = mapName;
		this.sizeMb = sizeMb;
		this.currentZoom = currentZoom;
		this.state = state;
		this.zoomLevels = zoomLevels;
		this.coordinates = coordinates;
		this.latLng = latLng;
		this.fontTag = fontTag;
	}
}
