package com.renvinor.v;

/**
 * Builds the geometry of a tile.
 */
public interface b {
	
	/**
	 * May return null; LoadTileTask then logs and drops the tile.
	 */
	a_2 a();
}
