/*
 * Supplies a quadtree tile renderer for one overlay. collectTiles resolves each node to a cached
 * tile, a cached ancestor's tile or cached children, and queues TileFetchTask or TileLoadTask work
 * for gaps; finished tiles land in tileMap and map.tileCache. setTiles takes the renderer's chosen
 * GeometryBuffers list, prunes tileMap to those nodes and runs updateTiles, which merges the
 * tiles' elements, deduplicated by id, into the line and polygon sublayers. tileMap is shared with
 * worker tasks and every access locks it.
 */
package com.renvinor.vectorlayers;

import com.renvinor.cache.ByteCache;
import com.renvinor.cache.TileCache;
import com.renvinor.geom.Bounds;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.TileData;
import com.renvinor.layers.SizedOverlay;
import com.renvinor.layers2.StyledItem;
import com.renvinor.nml.Line;
import com.renvinor.nml.VectorElement;
import com.renvinor.nml.PolygonModel;
import com.renvinor.render.geometry.CacheKey;
import com.renvinor.render.geometry.GeometryBuffers;
import com.renvinor.render.geometry.QuadTreeNode;
import com.renvinor.v.RenderedTile;
import com.renvinor.v.TileBuilder;
import com.renvinor.util.LongHashMap;
import com.renvinor.util.LongMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Overlay of built tiles, cached under keyOffset plus node id. Elements of the current tiles are
 * merged into two hidden sublayers: lines in the FlaggedLayer at index 0 and polygons in the
 * SelectionLayer at index 1.
 */
public final class VectorTileLayer extends SizedOverlay {

    /**
     * Gives the square tile covers relative to ancestorNode: each step up adds the step's child
     * offset from computeChildX and computeChildY, then halves x, y and size. Example: a tile two
     * levels below gets size 0.25; with tile equal to ancestorNode the loop does not run and the
     * bounds span (0, 1) to (1, 0). ancestorNode must be tile itself or on its parent chain.
     */
    protected static Bounds computeTileBounds(final QuadTreeNode ancestorNode, final QuadTreeNode tile) {
        float x = 0.0F;
        float y = 0.0F;
        float size = 1.0F;

        for (QuadTreeNode projectedTile = tile; projectedTile != ancestorNode; projectedTile = projectedTile.parent) {
            x = (x + QuadTreeNode.computeChildX(0, projectedTile.quadrant)) * 0.5F;
            y = (y + QuadTreeNode.computeChildY(0, projectedTile.quadrant)) * 0.5F;
            size *= 0.5F;
        }

        return new Bounds(x, y + size, x + size, y);
    }

    /**
     * Must be set before collectTiles or requestTile: requestTile throws without it, and
     * collectTiles reads its priority as the zoom to walk up to.
     */
    protected StyledItem dataSource;
    /**
     * Used by TileFetchTask to build a RenderedTile.
     */
    protected TileBuilder tileBuilder;
    /**
     * Present only while attached and a data source is set; see setMap.
     */
    protected TileLayerRef holder;

    /**
     * Node to RenderedTile for nodes resolved by collectTiles or a TileFetchTask; setTiles drops
     * nodes outside the current list. Lock it on every access, since worker tasks write it.
     */
    Map tileMap = new HashMap();

    /**
     * Last list passed to setTiles; updateTiles reads this field, so setTiles assigns it first.
     */
    public volatile List tiles;

    /**
     * Either empty or a FlaggedLayer at 0 for lines and a SelectionLayer at 1 for polygons; it is
     * replaced whole, never edited, so readers of the volatile field see one consistent list.
     */
    public volatile List sublayers = new ArrayList();

    /**
     * Incremented on each setTiles after the sublayers are updated.
     */
    private volatile AtomicLong revision = new AtomicLong();

    /**
     * Synchronized so two setTiles calls cannot interleave their merges. A null list empties
     * sublayers, so the next non-null list creates fresh ones.
     */
    private synchronized void updateTiles() {
        final List newTiles = this.tiles;
        if (newTiles == null) {
            this.sublayers = new ArrayList();
        } else {
            // Keyed by element id; elements with id -1 are skipped in every pass, so they never
            // reach the sublayers.
            final LongMap newPolygons = new LongHashMap();
            final LongMap newLines = new LongHashMap();
            final LongMap oldLines = new LongHashMap();
            final LongMap oldPolygons = new LongHashMap();

            // index the elements currently shown by the sublayers by their id
            final Iterator layerIterator = this.sublayers.iterator();
            while (layerIterator.hasNext()) {
                final ToggleableLayer layer = (ToggleableLayer) layerIterator.next();
                for (final VectorElement element : (List<VectorElement>) layer.getElements()) {
                    if (element.getId() != -1L) {
                        if (element instanceof PolygonModel) {
                            oldPolygons.put(element.getId(), (PolygonModel) element);
                        } else if (element instanceof Line) {
                            oldLines.put(element.getId(), (Line) element);
                        }
                    }
                }
            }

            // reuse already shown elements, taking over the style of the tiles' elements
            for (final GeometryBuffers tileElement : (List<GeometryBuffers>) newTiles) {
                // Tiles without a tileMap entry contribute nothing; setTiles has just pruned the
                // map to the current nodes.
                final RenderedTile tile = this.getTile(tileElement.key.node);
                if (tile != null) {
                    final Iterator tileLayers = tile.layers.iterator();
                    while (tileLayers.hasNext()) {
                        final VectorLayer tileLayer = (VectorLayer) tileLayers.next();
                        for (final VectorElement element : (List<VectorElement>) tileLayer.getElements()) {
                            if (element.getId() != -1L) {
                                if (element instanceof PolygonModel) {
                                    final PolygonModel otherPolygon = (PolygonModel) element;
                                    final PolygonModel oldPolygon = (PolygonModel) oldPolygons.get(element.getId());
                                    // The first tile copy of an id restyles the old instance and
                                    // later copies are skipped. Example: polygon 7, shown before
                                    // and present in two tiles, keeps its old object with the
                                    // first copy's style and zoom 0, and the next pass skips both
                                    // copies.
                                    if ((oldPolygon != null) && !newPolygons.containsKey(element.getId())) {
                                        oldPolygon.setStyle(otherPolygon.getStyle());
                                        oldPolygon.setZoom(0);
                                        newPolygons.put(element.getId(), oldPolygon);
                                    }
                                } else if (element instanceof Line) {
                                    final Line otherLine = (Line) element;
                                    final Line oldLine = (Line) oldLines.get(element.getId());
                                    if ((oldLine != null) && !newLines.containsKey(element.getId())) {
                                        oldLine.setStyle(otherLine.getStyle());
                                        oldLine.setZoom(0);
                                        newLines.put(element.getId(), oldLine);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // add the remaining elements of the tiles
            for (final GeometryBuffers tileElement : (List<GeometryBuffers>) newTiles) {
                // Ids shown before but absent from every current tile were only in the old maps,
                // so they drop out. A new id takes the instance from the first tile in list order
                // that holds it.
                final RenderedTile tile = this.getTile(tileElement.key.node);
                if (tile != null) {
                    final Iterator tileLayers = tile.layers.iterator();
                    while (tileLayers.hasNext()) {
                        final VectorLayer tileLayer = (VectorLayer) tileLayers.next();
                        for (final VectorElement element : (List<VectorElement>) tileLayer.getElements()) {
                            if (element.getId() != -1L) {
                                if (element instanceof PolygonModel) {
                                    if (!newPolygons.containsKey(element.getId())) {
                                        newPolygons.put(element.getId(), (PolygonModel) element);
                                    }
                                } else if ((element instanceof Line) && !newLines.containsKey(element.getId())) {

                                    newLines.put(element.getId(), (Line) element);
                                }
                            }
                        }
                    }
                }
            }

            // The sublayers are created once and moved to the base pass; the index casts below
            // depend on this fixed order.
            if (this.sublayers.isEmpty()) {
                // Reached on the first non-null list and after a null list emptied sublayers; each
                // sublayer is in the base pass before the list is published.
                final List newSublayers = new ArrayList();
                final FlaggedLayer flaggedLayer = new FlaggedLayer(this.getCoordSystem());
                flaggedLayer.moveToBasePass();
                flaggedLayer.setFlagged();
                newSublayers.add(flaggedLayer);

                final SelectionLayer selectionLayer = new SelectionLayer(this.getCoordSystem());
                selectionLayer.moveToBasePass();
                newSublayers.add(selectionLayer);

                this.sublayers = newSublayers;
            }

            ((FlaggedLayer) this.sublayers.get(0)).setElements(new ArrayList(newLines.values()));
            ((SelectionLayer) this.sublayers.get(1)).setElements(new ArrayList(newPolygons.values()));

        }

    }

    /**
     * Null for nodes never resolved or pruned by setTiles.
     */
    public final RenderedTile getTile(final QuadTreeNode node) {
        synchronized (this.tileMap) {
            return (RenderedTile) this.tileMap.get(node);
        }
    }

    /**
     * The holder is managed only when a data source is set; attaching again while attached keeps
     * the existing holder.
     */
    @Override
    public final synchronized void setMap(final MapContext map) {
        super.setMap(map);

        if (this.dataSource != null) {
            if ((map != null) && (this.holder == null)) {
                this.holder = new TileLayerRef(this);
            } else if ((map == null) && (this.holder != null)) {
                this.holder = null;
            }
        }

    }

    /**
     * Throws without a data source. Only zooms from minZoom to maxZoom inclusive are loaded, and
     * nothing is queued if the map is detached between the two checks.
     */
    public final void requestTile(final QuadTreeNode fromNode, final QuadTreeNode tile) {
        if (this.dataSource == null) {
            throw new IllegalArgumentException("VectorTileLayer: data source not set!");
        } else {
            final int zoom = tile.zoom;
            if ((zoom >= this.minZoom) && (zoom <= this.maxZoom)) {
                final MapContext map = this.getMap();
                if (map != null) {
                    // Unlike the byte-cache path in collectTiles, no TileData is passed here.
                    final TileLoadTask task = new TileLoadTask(this, fromNode, tile, null, map);
                    final MapContext currentMap = this.getMap();
                    if (currentMap != null) {
                        // this.state takes the argument position that collectTiles fills with
                        // Integer.MAX_VALUE.
                        currentMap.loaderPool.enqueue(task, this.state, null);
                    }
                }

            }
        }
    }

    /**
     * Returns false only without a map; with one it returns true whether or not anything was added
     * to targetList.
     */
    @Override
    public final boolean collectTiles(final QuadTreeNode node, final List targetList) {
        final MapContext map = this.getMap();
        if (map == null) {
            return false;
        } else {
            QuadTreeNode targetTile;
            // Walks up to the first node whose zoom is at most the data source priority; that
            // node's data is what gets loaded. Example: with priority 14, a zoom-16 node resolves
            // to its first ancestor at zoom 14 or less, and a node at zoom 14 resolves to itself.
            for (targetTile = node; targetTile.zoom > this.dataSource.getPriority(); targetTile = targetTile.parent) {
                ;
            }

            final TileCache tileCache = map.tileCache;
            final ByteCache cache = map.byteCache;
            // Cache keys are the keyOffset field plus the node id. Example: keyOffset 1000 and id 5
            // give key 1005.
            final long cacheKey = this.keyOffset + node.id;
            final RenderedTile returnTile = tileCache.get(cacheKey);
            RenderedTile tile;

            if (returnTile == null) {
                CacheKey key = null;
                QuadTreeNode parentNode = node.parent;

                // On a miss the nearest ancestor with a cached tile stands in: the node is mapped
                // to that tile and listed under the ancestor's key.
                while (parentNode != null) {
                    final long parentTileKey = this.keyOffset + parentNode.id;
                    tile = tileCache.peek(parentTileKey);
                    if (tile == null) {
                        parentNode = parentNode.parent;
                        continue;
                    }

                    synchronized (this.tileMap) {
                        this.tileMap.put(node, tile);
                    }

                    key = new CacheKey(parentTileKey, node);
                    break;
                }

                if (key != null) {
                    targetList.add(key);
                } else {
                    // Only when no ancestor is cached: each of the four children that has a cached
                    // tile is listed under its own key, possibly none.
                    for (int i = 0; i < 4; ++i) {
                        QuadTreeNode childTile;
                        switch (i) {
                        case 0:
                            childTile = node.topLeft;
                            break;
                        case 1:
                            childTile = node.topRight;
                            break;
                        case 2:
                            childTile = node.bottomLeft;
                            break;
                        default:
                            childTile = node.bottomRight;
                            break;
                        }

                        final long childTileKey = this.keyOffset + childTile.id;
                        tile = tileCache.peek(childTileKey);
                        if (tile != null) {
                            synchronized (this.tileMap) {
                                this.tileMap.put(childTile, tile);
                            }

                            targetList.add(new CacheKey(childTileKey, childTile));
                        }
                    }
                }

                // The loading mark is keyed by node, not targetTile; a TileFetchTask sets it when
                // built and clears it when it runs or is cancelled, so the node is not queued
                // again meanwhile.
                if (!map.loadingTiles.contains(this.keyOffset + node.id)) {
                    byte[] tileBytes = null;

                    // The byte cache is read only while enabled; TileFetchTask likewise writes it
                    // only while its layer is enabled.
                    if (this.isEnabled()) {
                        tileBytes = cache.get(this.keyOffset + targetTile.id);
                    }

                    if (tileBytes == null) {
                        // When selected and map.cache holds the target's bytes, a TileFetchTask
                        // builds from them; otherwise requestTile asks the data source, and it
                        // skips targets outside minZoom to maxZoom.
                        if (this.isSelected()) {
                            if (map.cache.containsKey(this.keyOffset + targetTile.id)) {
                                final TileFetchTask task = new TileFetchTask(this, node, targetTile, map);
                                map.loaderPool.enqueue(task, Integer.MAX_VALUE, null);
                                return true;
                            }

                            this.requestTile(node, targetTile);
                            return true;
                        }

                        this.requestTile(node, targetTile);
                    } else {
                        // Bytes already in the byte cache are wrapped and handed to a
                        // TileLoadTask.
                        final TileData dataSource = new TileData(tileBytes);
                        final TileLoadTask task = new TileLoadTask(this, node, targetTile, dataSource, map);
                        map.loaderPool.enqueue(task, Integer.MAX_VALUE, null);
                    }
                }

                return true;
            } else {
                synchronized (this.tileMap) {
                    this.tileMap.put(node, returnTile);
                }

                targetList.add(new CacheKey(cacheKey, node));
                return true;
            }
        }
    }

    @Override
    public final boolean update() {
        return false;
    }

    /**
     * tiles is assigned before updateTiles, which reads the field, and tileMap is pruned so it
     * keeps only nodes of this list; a null list empties both tileMap and the sublayers. The
     * revision and renderer notice follow the rebuild.
     */
    @Override
    public final void setTiles(final List tiles) {
        this.tiles = tiles;

        final Set availableNodes = new HashSet();
        if (tiles != null) {
            for (final Iterator tile = tiles.iterator(); tile.hasNext();) {
                final GeometryBuffers geomBuffers = (GeometryBuffers) tile.next();
                availableNodes.add(geomBuffers.key.node);
            }
        }
        synchronized (this.tileMap) {
            for (final Iterator entries = this.tileMap.entrySet().iterator(); entries.hasNext();) {
                final Map.Entry e = (Map.Entry) entries.next();
                if (!availableNodes.contains(e.getKey())) {
                    entries.remove();
                }
            }
        }

        this.updateTiles();
        this.revision.incrementAndGet();
        final MapContext map = this.getMap();
        if (map != null) {
            map.engine.renderer.elementsChanged(this);
        }
    }

    protected VectorTileLayer() {
        super(null, 0, 0);
    }

}
