package com.renvinor.v;

/**
 * Builds the geometry of a tile.
 */
public interface TileBuilder {
	
	/**
	 * May return null; LoadTileTask then logs and drops the tile.
	 */
	RenderedTile buildTile();
}
