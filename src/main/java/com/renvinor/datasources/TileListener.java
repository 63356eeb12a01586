package com.renvinor.datasources;

/**
 * Tile source listener interface.
 */
public interface TileListener {
}
