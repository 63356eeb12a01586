/*
 * Holds the state shared by tile sources: the projection, a zoom range fixed at 0 to 18, and a
 * listener list. addListener and removeListener change that list only while holding a lock on the
 * list itself; subclasses supply loadTile.
 */
package com.renvinor.datasources;

import com.renvinor.projections.Projection;

import java.util.LinkedList;
import java.util.List;

/**
 * Base implementation of tile data source.
 */
public abstract class BaseTileSource implements TileSource {
    /**
     * Raw list that keeps duplicates, so removeListener drops only the first matching entry.
     */
    private final List listeners;

    protected final Projection projection;
    protected final int minZoom;
    protected final int maxZoom;

    protected BaseTileSource(final Projection projection) {
        listeners = new LinkedList();
        this.projection = projection;
        minZoom = 0;
        maxZoom = 18;
    }

    @Override
    public final void addListener(final TileListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public final int getMinZoom() {
        return minZoom;
    }

    @Override
    public final int getMaxZoom() {
        return maxZoom;
    }

    @Override
    public final Projection getProjection() {
        return projection;
    }

    @Override
    public final void removeListener(final TileListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
