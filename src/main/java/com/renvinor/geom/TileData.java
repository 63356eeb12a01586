/*
 * Wraps a tile's byte array as given; it is not copied, so later changes to the array show
 * through.
 */
package com.renvinor.geom;

/** The raw bytes of a loaded tile. */
public final class TileData {
	public final byte[] bytes;

	public TileData(final byte[] bytes) {
		this.bytes = bytes;
	}
}
