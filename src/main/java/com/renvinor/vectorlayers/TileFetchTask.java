/*
 * Worker task that builds a node's tile from bytes already in map.cache. It stores the result in
 * the layer's tileMap and the map's tile cache and requests a render, or falls back to requestTile
 * when the bytes are gone. The node stays in map.loadingTiles from construction until run or
 * cancel removes it.
 */
package com.renvinor.vectorlayers;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.TileData;
import com.renvinor.log.Logger;
import com.renvinor.render.geometry.QuadTreeNode;
import com.renvinor.threading.CancelableTask;
import com.renvinor.v.RenderedTile;
import com.renvinor.v.TileBuilder;

final class TileFetchTask implements CancelableTask {

    final VectorTileLayer layer;
    private final QuadTreeNode fromTile;
    private final QuadTreeNode toTile;
    private final MapContext map;

    public TileFetchTask(final VectorTileLayer layer, final QuadTreeNode fromTile, final QuadTreeNode toTile, final MapContext map) {
        this.layer = layer;
        this.fromTile = fromTile;
        this.toTile = toTile;
        this.map = map;
        // Marked at construction so collectTiles does not queue the same node again while this
        // task waits.
        map.loadingTiles.add(layer.keyOffset + fromTile.id);
    }

    @Override
    public final boolean isCancelable() {
        return true;
    }

    @Override
    public final void cancel() {
        this.map.loadingTiles.remove(this.layer.keyOffset + this.fromTile.id);
    }

    @Override
    public final void run() {
        // Bytes are read under toTile, the ancestor holding the data, and the built tile is cached
        // under fromTile. Example: keyOffset 1000, toTile id 1 and fromTile id 5 read key 1001 and
        // store the tile at 1005.
        final byte[] tileBytes = this.map.cache.get(this.layer.keyOffset + this.toTile.id);
        if (tileBytes != null) {
            final TileData tileData = new TileData(tileBytes);
            final TileBuilder builder = this.layer.tileBuilder;
            VectorTileLayer.computeTileBounds(this.toTile, this.fromTile);
            final RenderedTile tile = builder.buildTile();

            if (tile == null) {
                Logger.e("DataSourceFetchTask: could not create tile");
            } else {
                final byte[] tileDataBytes = tileData.bytes;
                if (this.layer.enabled) {
                    this.map.byteCache.put(this.layer.keyOffset + this.toTile.id, tileDataBytes);
                }

                synchronized (this.layer.tileMap) {
                    this.layer.tileMap.put(this.toTile, tile);
                }
                this.map.tileCache.put(this.layer.keyOffset + this.fromTile.id, tile);
            }
            this.map.loadingTiles.remove(this.layer.keyOffset + this.fromTile.id);
            this.map.engine.renderer.requestRender();
        } else {
            // The mark is cleared before requestTile so the node can be collected again; nothing
            // is requested once the layer has left its map.
            this.map.loadingTiles.remove(this.layer.keyOffset + this.fromTile.id);
            if (this.layer.getMap() != null) {
                this.layer.requestTile(this.fromTile, this.toTile);
            }
        }
    }
}
