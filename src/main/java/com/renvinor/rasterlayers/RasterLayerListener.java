package com.renvinor.rasterlayers;

import com.renvinor.datasources.TileListener;

/**
 * Listener registered with the tile source while the layer is attached to a map.
 */
final class RasterLayerListener implements TileListener {
    /**
     * TileListener declares no methods. This object is the handle that setMap adds and later
     * removes.
     */
    final RasterLayer layer;

    RasterLayerListener(final RasterLayer layer) {
        this.layer = layer;
    }
}
