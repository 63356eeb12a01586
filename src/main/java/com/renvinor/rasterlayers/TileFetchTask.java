package com.renvinor.rasterlayers;

import com.renvinor.geom.LazyBitmap;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.Tile;
import com.renvinor.log.Logger;
import com.renvinor.threading.ImageLoadTask;

/**
 * Task that loads a tile from the layer's data source and stores it in the map caches.
 */
final class TileFetchTask extends ImageLoadTask {
    final RasterLayer layer;

    /**
     * Constructor that sets tile coordinates.
     * 
     * @param raster
     *            raster layer to which this tile belongs
     * @param tile
     *            coordinates
     */
    public TileFetchTask(final RasterLayer raster, final Tile tile, final MapContext renvinorMap) {
        super(tile, renvinorMap, raster.keyOffset);
        layer = raster;
    }

    @Override
    public final void run() {
        super.run();

        try {
            final LazyBitmap lazyBitmap = layer.dataSource.loadTile(tile);
            // A null tile from the source is only logged. Nothing is cached and cancelLoad still
            // runs.
            if (lazyBitmap == null) {
                Logger.e("DataSourceFetchTask: no tile data");
            } else {
                // Bytes go to the persistent cache only when selected and to the byte cache only when
                // enabled. The decoded bitmap is always stored.
                final byte[] data = lazyBitmap.getPngBytes();

                // store the compressed data in the caches
                if (layer.selected) {
                    mapContext.cache.put(cacheKey, data);
                }
                if (layer.enabled) {
                    mapContext.byteCache.put(cacheKey, data);
                }

                // store the decoded bitmap
                mapContext.bitmapCache.put(cacheKey, lazyBitmap.getBitmap());
            }
        } catch (final Exception e) {
            // Any exception is logged and swallowed, so cancelLoad below always runs.
            Logger.e("DataSourceFetchTask: failed to fetch tile: " + e.getMessage());
        }

        cancelLoad();
    }
}
