package com.renvinor.datasources;

import com.renvinor.geom.LazyBitmap;
import com.renvinor.geom.Tile;
import com.renvinor.projections.Projection;

/**
 * Tile source specification interface.
 */
public interface TileSource {
    /**
     * Registers a tile listener with the data source.
     * 
     * @param listener
     *            listener object
     */
    public void addListener(TileListener listener);

    /**
     * Deregisters a tile listener from the data source.
     * 
     * @param listener
     *            listener object
     */
    public void removeListener(TileListener listener);

    /**
     * Loads a tile and returns its data.
     * 
     * @param tile
     *            tile to load
     * @return Loaded tile data or null if tile can not be loaded
     */
    public LazyBitmap loadTile(Tile tile);

    /**
     * Returns projection used by this data source.
     * 
     * @return the projection used by this data source.
     */
    public Projection getProjection();

    /**
     * Returns minimum supported zoom (tile) level for this source.
     * 
     * @return minimum supported zoom (tile) level
     */
    public int getMinZoom();

    /**
     * Returns maximum supported zoom (tile) level for this source.
     * 
     * @return maximum supported zoom (tile) level
     */
    public int getMaxZoom();
}
