package com.renvinor.rasterlayers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvinor.cache.BitmapCache;
import com.renvinor.cache.ByteCache;
import com.renvinor.datasources.TileSource;
import com.renvinor.geom.Color;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.Tile;
import com.renvinor.layers.SizedOverlay;
import com.renvinor.log.Logger;
import com.renvinor.render.geometry.CacheKey;
import com.renvinor.render.geometry.QuadTreeNode;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class RasterLayer extends SizedOverlay {

    protected RasterLayerListener tileListener	= null;
    protected Color					      color			    = new Color(-1);
    protected boolean					  fadingEnabled		   = true;
    /**
     * Incremented after each tiles replacement, so a reader that sees the new count also sees the
     * new list.
     */
    public volatile AtomicLong updateCounter  = new AtomicLong(); // counter to increment when tiles array updated
    public volatile List								tiles;						        // source for tile data
    /**
     * Tile data source: these are actual implementations that provide images for the overlay
     */
    protected final TileSource dataSource;
    @Deprecated
    protected final String name;

    /**
     * Constructs a layer using data source implementation
     * 
     * @param dataSource
     *            tile data source for the layer
     */
    public RasterLayer(final TileSource dataSource) {
        super(dataSource.getProjection(), dataSource.getMinZoom(), dataSource.getMaxZoom());
        this.dataSource = dataSource;
        this.name = null;
    }

    @Override
    public final synchronized void setMap(final MapContext renvinorMap) {
        super.setMap(renvinorMap);
        if (dataSource != null) {
            // Registers the listener once on attach and removes that same instance on detach.
            // Repeated calls with the same state change nothing.
            if (renvinorMap != null && tileListener == null) {
                tileListener = new RasterLayerListener(this);
                dataSource.addListener(tileListener);
            } else if (renvinorMap == null && tileListener != null) {
                dataSource.removeListener(tileListener);
                tileListener = null;
            }
        }
    }

    /**
     * Callback from this overlay to data source to load tile
     * 
     * @param tile
     *            tile coordinates
     */
    public final void requestTile(final Tile tile) {

        if (dataSource == null) {
            throw new IllegalArgumentException("RasterLayer: data source not set!");
        }

        // Tiles whose zoom lies outside [minZoom, maxZoom] are ignored.
        if (tile.zoom < minZoom || tile.zoom > maxZoom) {
            return; // do nothing for out-of-zoom-range tiles
        }

        final MapContext renvinorMap = getMap();
        if (renvinorMap == null) {
            // not yet attached to renvinorMap, do nothing
            return;
        }

        final TileFetchTask task = new TileFetchTask(this, tile, renvinorMap);
        final MapContext nMap = getMap();
        // The map is read again here. The task is queued only if the layer is still attached.
        if (nMap != null) {
            nMap.loaderPool.enqueue(task, state, null);
        }
    }

    /**
     * Replaces the visible tiles and requests a redraw.
     */
    @Override
    public final void setTiles(final List newTiles) {
        tiles = newTiles;
        // The counter changes only after tiles is assigned.
        updateCounter.incrementAndGet();
        final MapContext map = getMap();
        if (map != null) {
            map.mapController.view.requestRender();
        }
    }

    /**
     * Collects the cache keys needed to render the given tree node.
     * 
     * @param tree
     *            tree node whose tiles are rendered
     * @return false if the layer is not attached to a map
     */
    @Override
    public final boolean collectTiles(final QuadTreeNode tree, final List keys) {
        final MapContext map = getMap();
        if (map == null) {
            return false;
        }
        final BitmapCache renvinorCache = map.bitmapCache;
        final ByteCache byteCache = map.byteCache;
        // Every cache lookup for this layer uses node id plus keyOffset, never the bare id.
        final long cacheId = tree.id + keyOffset;
        int textureId = renvinorCache.getTexture(cacheId);

        // A nonzero texture id means a bitmap for this exact node exists, so nothing else is needed.
        if (textureId != 0) { // render self
            keys.add(new CacheKey(cacheId, tree));
            return true;
        }

        // check if tiles on upper zoom levels cached
        CacheKey ck = null;
        // cx, cy and cscale place this node inside the ancestor found. Each step up halves cscale,
        // so one level up gives 0.5 and two levels up give 0.25.
        float cx = 0, cy = 0, cscale = 1;
        QuadTreeNode ctree = tree;
        long ckey = 0;

        // walk up the parent nodes until a cached tile is found
        while (ctree.parent != null) {
            cx = (cx + QuadTreeNode.computeChildX(0, ctree.quadrant)) * 0.5f;
            cy = (cy + QuadTreeNode.computeChildY(0, ctree.quadrant)) * 0.5f;
            cscale *= 0.5f;
            ctree = ctree.parent;
            ckey = ctree.id + keyOffset;
            if (renvinorCache.peek(ckey) != 0) {
                ck = new CacheKey(ckey, tree, cx, cy, cscale);
                break;
            }
        }

        if (ck != null) { // cached parent tile found
            keys.add(ck);
        } else { // add cached children
            // Used to tell whether any child key was added after this point.
            final int start = keys.size();

            ckey = tree.topLeft.id + keyOffset;
            if (renvinorCache.peek(ckey) != 0) {
                keys.add(new CacheKey(ckey, tree.topLeft));
            }
            ckey = tree.topRight.id + keyOffset;
            if (renvinorCache.peek(ckey) != 0) {
                keys.add(new CacheKey(ckey, tree.topRight));
            }
            ckey = tree.bottomLeft.id + keyOffset;
            if (renvinorCache.peek(ckey) != 0) {
                keys.add(new CacheKey(ckey, tree.bottomLeft));
            }
            ckey = tree.bottomRight.id + keyOffset;
            if (renvinorCache.peek(ckey) != 0) {
                keys.add(new CacheKey(ckey, tree.bottomRight));
            }

            // Guarantees at least one key per call. That is why the method returns true whenever
            // the layer is attached.
            if (keys.size() <= start) {
                // couldn't find low resolution parent or children? render self
                keys.add(new CacheKey(cacheId, tree));
            }
        }

        // get data tile data from cache, decode and add to cache
        byte[] data = null;
        // The byte cache is consulted only while the layer is enabled. Otherwise the tile is
        // always fetched or decoded in a task.
        if (isEnabled()) {
            data = byteCache.get(cacheId);
        }
        if (data == null) {
            // unless already pending, either fetch the tile or decode it in a task
            if (!map.loadingTiles.contains(cacheId)) {
                // When selected and the persistent cache holds this id, the bytes are decoded in a task
                // instead of fetched again.
                if (!isSelected() || !map.cache.containsKey(cacheId)) {
                    requestTile(tree);
                } else {
                    map.loaderPool.enqueue(new TileDecodeTask(this, tree, map), Integer.MAX_VALUE, null);
                }
            }
        } else {
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            // Keeps the bitmap at the pixel size stored in the data, whatever the screen density.
            opt.inScaled = false; // disable density scaling
            final Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length, opt); // time
                                                                                         // consuming
            if (img == null) {
                // Undecodable bytes are dropped from the byte cache, so a later pass requests the
                // tile again.
                Logger.e("RasterCullTask: Failed to decode a compressed image.");
                byteCache.remove(cacheId);
            } else {
                renvinorCache.put(cacheId, img);
            }
        }

        return true; // always true because keys array always modified.
    }

    @Override
    public final boolean update() {
        final MapContext renvinorMap = getMap();
        // Reports the map's dirty flag only while attached. A detached layer never asks to update.
        return renvinorMap == null ? false : renvinorMap.view.dirty;
    }

    /**
     * Returns the layer color
     * 
     * @return Color
     */
    public final Color getColor() {
        return color;
    }

    /**
     * Returns the fadingEnabled flag
     * 
     * @return boolean
     */
    public final boolean isFadingEnabled() {
        return fadingEnabled;
    }
}
