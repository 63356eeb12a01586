/*
 * Base for map layers: holds a visibility flag, a zoom-level range, the map context it is attached
 * to, its own coordinate projection and the current view mapper taken from the renderer. Attaching
 * through setMap reads the renderer's mapper, passes it to setView when it differs from the
 * current one, then tells the renderer this layer changed. Subclasses can override setView to
 * react to a new view.
 */
package com.renvinor.layers;

import com.renvinor.geom.MapContext;
import com.renvinor.geom.Range;
import com.renvinor.projections.Projection;

/**
 * A layer which has its own {@link Projection}-based coordinate system.
 */
public abstract class Overlay {

    protected boolean visible = true; // true if layer should be drawn
    /**
     * The range is half-open: a level equal to min is in range, a level equal to max is not; the
     * default covers every level from 0 up.
     */
    protected Range visibleRange = new Range(0f, Float.POSITIVE_INFINITY);
    /**
     * volatile, so getMap sees the latest attachment without taking the instance lock that setMap
     * holds.
     */
    protected volatile MapContext map;
    protected Projection coordSystem;
    protected com.renvinor.projection2.Projection currentView;

    public Overlay(final Projection projection) {
        this.coordSystem = projection;
    }

    public final Projection getCoordSystem() {
        return coordSystem;
    }

    public synchronized void setMap(final MapContext map) {
        this.map = map;
        if (map != null) {
            // The mapper is compared by identity; setView runs only when the renderer hands out a
            // different object, so attaching again to the same view keeps the current one.
            final com.renvinor.projection2.Projection newView = map.engine.renderer.getProjection().getMapper();
            if (newView != currentView) {
                setView(newView);
            }
            map.engine.renderer.layerChanged(this);
        }
    }

    public void setView(final com.renvinor.projection2.Projection newView) {
        this.currentView = newView;
    }

    /**
     * With a range of [0, 20), level 19.5 returns true and level 20 returns false.
     */
    public final boolean isInRange(final float level) {
        if (level >= visibleRange.min) {
            if (level < visibleRange.max) {
                return true;
            }
        }
        return false;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final MapContext getMap() {
        return map;
    }

    public final com.renvinor.projection2.Projection getView() {
        return currentView;
    }

}
