/*
 * Static state shared across screens; GeocodeTask writes lat and lng in microdegrees and reads
 * pendingSearch.
 */
package ir.at.mapm;

import java.util.ArrayList;

public final class MapState {
	public static int lat = 0;

	public static int lng = 0;

	public static ArrayList points = new ArrayList();

	public static ArrayList overlays = new ArrayList();

	public static boolean pendingSearch = false;

}
