/*
 * Overlay bound to a fixed zoom span whose subclasses collect tiles for quad-tree nodes and are
 * handed tile lists back. Each instance takes a process-wide layer number when it is built, and
 * its key offset is derived from that number. When the view changes, it drops its tiles through
 * setTiles(null) and tells the renderer the layer changed.
 */
package com.renvinor.layers;

import com.renvinor.geom.MapContext;
import com.renvinor.projections.Projection;
import com.renvinor.render.geometry.QuadTreeNode;
import com.renvinor.util.Constants;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An overlay with a fixed zoom range that supplies tiles to the renderer.
 */
public abstract class SizedOverlay extends Overlay {

    public boolean enabled = true;
    protected final int minZoom;
    protected final int maxZoom;
    public final long keyOffset;
    protected final int layerNumber;
    /**
     * One counter shared by all instances, starting at 12; getAndIncrement gives each construction
     * a distinct number, even across threads.
     */
    private static final AtomicInteger layerNumbers = new AtomicInteger(12);
    public boolean selected = false;
    protected int state = 0;

    public SizedOverlay(final Projection coordSystem, final int minZoom, final int maxZoom) {
        super(coordSystem);
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        // Each overlay gets its own number, so the tiles of two overlays never share a key.
        this.layerNumber = layerNumbers.getAndIncrement();
        // The first sized overlay built gets layer number 12 and key offset 12 * KEY_UNIT, the
        // next gets 13 * KEY_UNIT.
        keyOffset = layerNumber * Constants.KEY_UNIT;
    }

    public abstract boolean update();

    public abstract boolean collectTiles(final QuadTreeNode qtn, final List tiles);
    public abstract void setTiles(List tiles);

    public final int getMinZoom() {
        return minZoom;
    }

    public final int getMaxZoom() {
        return maxZoom;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final void setView(final com.renvinor.projection2.Projection newView) {
        // Identity check: handing in the same mapper leaves the tiles untouched. This override is
        // final, so setMap on any sized overlay comes through here.
        if (newView != currentView) {
            currentView = newView;
            setTiles(null);
            final MapContext map = getMap();
            if (map != null) {
                map.engine.renderer.layerChanged(this);
            }
        }
    }
}
