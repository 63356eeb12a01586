package com.renvinor.rasterlayers;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.Tile;
import com.renvinor.threading.ImageLoadTask;

/**
 * Internal use only
 */
final class TileDecodeTask extends ImageLoadTask {
    final RasterLayer layer;

    /**
     * Constructor that sets tile coordinates.
     * 
     * @param raster
     *            raster layer to which this tile belongs to
     * @param tile
     *            coordinates
     * @param renvinorMap
     *            map context
     */
    public TileDecodeTask(final RasterLayer raster, final Tile tile, final MapContext renvinorMap) {
        super(tile, renvinorMap, raster.keyOffset);
        layer = raster;
    }

    @Override
    public final void run() {
        super.run();

        // get data from cache
        final byte[] data = mapContext.cache.get(cacheKey);
        // Bytes found in the persistent cache are decoded directly, so no network fetch is needed.
        if (data != null) {
            decodeAndStore(data);
            cancelLoad();
        } else {
            // Pending is cleared even when the layer is detached, so a later collectTiles pass can
            // request the tile again.
            mapContext.loadingTiles.remove(cacheKey); // no longer pending
            if (layer.getMap() != null) {
                layer.requestTile(tile); // data not cached, fetch the tile again
            }
        }
    }
}
