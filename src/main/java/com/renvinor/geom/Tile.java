/*
 * A value object for one map tile, equal to another only when column, row, zoom and id all match.
 */
package com.renvinor.geom;

/** A map tile: its column, row, zoom level and quadtree id. */
public class Tile {
	public final int x;
	public final int y;
	public final int zoom;
	public final long id;

	public Tile(final int x, final int y, final int zoom, final long id) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
		this.id = id;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Tile other = (Tile) obj;
		return x == other.x && y == other.y && zoom == other.zoom && id == other.id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XORing its two halves, then mixes in x, y and zoom.
		// Example: id 1, x 2, y 3, zoom 4 gives 31 + 65 * 31 + 4 = 2050.
		return (int) (id ^ (id >>> 32)) * 31 + (x * 31 + y) * 31 + zoom;
	}
}
