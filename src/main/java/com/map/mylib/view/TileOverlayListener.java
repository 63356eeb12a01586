/*
 * A single callback, with no arguments, for a change of the tile source.
 */
package com.map.mylib.view;

public interface TileOverlayListener {
    void onTileSourceChanged();
}
