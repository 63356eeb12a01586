/*
 * Runs one tile load as a cancelable task. The constructor marks the tile as loading in the map
 * context. run takes the data from the constructor or else from the layer's data source, builds
 * the tile, and stores the raw bytes and the tile in the caches and tileMap. It then clears the
 * loading mark and requests a redraw. cancel only clears the mark.
 */
package com.renvinor.vectorlayers;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.TileData;
import com.renvinor.log.Logger;
import com.renvinor.render.geometry.QuadTreeNode;
import com.renvinor.threading.CancelableTask;
import com.renvinor.v.RenderedTile;
import com.renvinor.v.TileBuilder;

// Loads the data of one tile, builds it and hands it to the layer and its caches.
final class TileLoadTask implements CancelableTask {
    /**
     * The same key layer.keyOffset + node.id is added to loadingTiles here, and removed in cancel() and
     * at the end of run().
     */
    final VectorTileLayer                  layer;
    private final QuadTreeNode             node;
    private final QuadTreeNode             key;
    private final TileData                 data;		// tile data
    private final MapContext               map;
	
	public TileLoadTask(final VectorTileLayer vectorTileLayer, final QuadTreeNode node, final QuadTreeNode key,
            			final TileData data, final MapContext mapContext) {
        this.layer = vectorTileLayer;
        this.node = node;
        this.key = key;
        this.data = data;
        this.map = mapContext;
        
       // Because the key is registered here, every created task must end in run() or cancel(), the
       // only places that remove it.
       mapContext.loadingTiles.add(vectorTileLayer.keyOffset + node.id);
    }

	@Override
	public final boolean isCancelable() {
        // Always true, so the scheduler may call cancel at any time.
        return true;
    }

	@Override
	public final void cancel() {
       // Does not stop a run() already under way; that run still stores its tile and removes the
       // key again itself.
       map.loadingTiles.remove(layer.keyOffset + node.id);
    }

	@Override
	public final void run() {
        try {
            TileData data = this.data;
            // Data passed to the constructor wins. Only when it is null is the data source asked, and a
            // second null is logged and the tile is dropped.
            if (data == null) {
                data = layer.dataSource.getStyle();
            }
			if (data == null) {
                Logger.e("LoadTileTask: no tile data");
            } else {
                TileBuilder builder = layer.tileBuilder;
                VectorTileLayer.computeTileBounds(key, this.node);
				RenderedTile tile = builder.buildTile();
                if (tile == null) {
                    Logger.e("LoadTileTask: could not create tile");
                } else {
					byte[] rawData = data.bytes;
                    // Both caches are keyed with key.id, while the tile cache below is given node.id.
                    if (layer.selected) {
                        // selected and enabled are checked separately: with both true the bytes go
                        // into both caches, and with neither they go into none, yet the tile is
                        // still stored below.
                        map.cache.put(layer.keyOffset + key.id, rawData);
                    }
                    if (layer.enabled) {
                        map.byteCache.put(layer.keyOffset + key.id, rawData);
                    }
					// Writes to tileMap happen under its own monitor, so any other access to it must
					// lock the same object.
					synchronized (layer.tileMap) {
                        layer.tileMap.put(key, tile);
                    }
					// Written outside the tileMap lock; the tile cache is keyed separately from
					// tileMap.
					map.tileCache.put(layer.keyOffset + node.id, tile);
                }
            }
        } catch (Exception ex) {
            // Catches failures from the data source, the builder and the caches alike. getMessage
            // may be null, which is then logged as "null".
            Logger.e("LoadTileTask: failed to fetch tile: " + ex.getMessage());
        }
		
        // Reached after success, missing data, a null tile and any caught exception alike.
        map.loadingTiles.remove(layer.keyOffset + node.id);
        // A redraw is requested even when nothing was stored.
        map.engine.renderer.requestRender();
    }
}
