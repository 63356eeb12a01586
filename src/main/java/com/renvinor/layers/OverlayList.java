/*
 * Keeps the map's base overlay plus an ordered list of further overlays, and hands out read-only
 * snapshots of all overlays, sized ones, raster ones and vector ones. Every change happens under
 * one ReentrantLock and clears the snapshots; the next getter rebuilds all four at once, so a list
 * a caller holds never changes under it. Adding or swapping an overlay attaches it to the map
 * context outside the lock and then tells the renderer. Changing the base also asks the engine for
 * a new render projection.
 */
package com.renvinor.layers;

import com.renvinor.geom.MapContext;
import com.renvinor.projections.Projection;
import com.renvinor.projections.WebMercatorProjection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.vectorlayers.VectorLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class OverlayList {

    private Overlay baseOverlay;
    private final MapContext mapContext;

    /**
     * Coordinate system reported while no base overlay is set.
     */
    public final static Projection defaultProjection = new WebMercatorProjection();

    /**
     * Overlays added with add, in insertion order; this class keeps the base overlay apart and
     * never stores it here.
     */
    private final List overlayList = new LinkedList();
    /**
     * Cached snapshots built by rebuildCache; null means stale. They are read and written only
     * under lock in this class.
     */
    private volatile List overlays;
    private volatile List sizedOverlays;
    private volatile List rasterLayers;
    private volatile List vectorLayers;
    private final ReentrantLock lock = new ReentrantLock();

    public OverlayList(final MapContext mapContext) {
        this.mapContext = mapContext;
    }

    /**
     * Only nulls the caches; rebuilding waits until a getter needs it, so several changes in a row
     * cost one rebuild. Callers must hold lock.
     */
    private void clearCache() {
        overlays = null;
        sizedOverlays = null;
        rasterLayers = null;
        vectorLayers = null;
    }

    private void rebuildCache() {
        // One extra slot for the base overlay. The base always comes first, then the overlays in
        // insertion order: base B plus added A1, A2 gives [B, A1, A2]. The type checks are
        // independent, so an overlay that is both raster and vector goes into both lists.
        final int size = overlayList.size() + 1;
        final List layers = new ArrayList(size);
        final List sized = new ArrayList(size);
        final List raster = new ArrayList(size);
        final List vector = new ArrayList(size);
        if (baseOverlay != null) {
            layers.add(baseOverlay);
            if (baseOverlay instanceof SizedOverlay) {
                sized.add(baseOverlay);
            }
            if (baseOverlay instanceof RasterLayer) {
                raster.add(baseOverlay);
            }
            if (baseOverlay instanceof VectorLayer) {
                vector.add(baseOverlay);
            }
        }
        for (Iterator i = overlayList.iterator(); i.hasNext();) {
            Overlay overlay = (Overlay) i.next();
            layers.add(overlay);
            if (overlay instanceof SizedOverlay) {
                sized.add(overlay);
            }
            if (overlay instanceof RasterLayer) {
                raster.add(overlay);
            }
            if (overlay instanceof VectorLayer) {
                vector.add(overlay);
            }
        }
        this.overlays = Collections.unmodifiableList(layers);
        this.sizedOverlays = Collections.unmodifiableList(sized);
        this.rasterLayers = Collections.unmodifiableList(raster);
        this.vectorLayers = Collections.unmodifiableList(vector);
    }

    public final Overlay getBaseOverlay() {
        return baseOverlay;
    }

    public final void add(final Overlay overlay) {
        // setMap runs before this list's lock is taken; it synchronizes on the overlay and calls
        // the renderer itself.
        overlay.setMap(mapContext);
        lock.lock();
        try {
            overlayList.add(overlay);
            clearCache();
        } finally {
            lock.unlock();
        }
        // The renderer is notified after the lock is released; setMap has already notified it once
        // for this overlay.
        mapContext.engine.renderer.layerChanged(overlay);
    }

    public final Projection getCoordSystem() {
        Projection ret = defaultProjection;
        lock.lock();
        try {
            if (baseOverlay != null) {
                ret = baseOverlay.getCoordSystem();
            }
        } finally {
            lock.unlock();
        }
        return ret;
    }

    public final void setBaseOverlay(final Overlay overlay) {
        if (overlay != null) {
            overlay.setMap(mapContext);
        }
        Overlay previousBaseOverlay;
        boolean detach;
        lock.lock();
        try {
            previousBaseOverlay = baseOverlay;
            baseOverlay = overlay;
            clearCache();
            // The old base is detached only when a different overlay replaces it and it is not
            // also in the regular list. If B was also added with add and C replaces it as base, B
            // stays attached; setting the same base again detaches nothing.
            detach = previousBaseOverlay != null && overlay != previousBaseOverlay && !overlayList.contains(previousBaseOverlay);
        } finally {
            lock.unlock();
        }
        if (detach) {
            // Detaching happens outside the lock, like attaching.
            previousBaseOverlay.setMap(null);
        }
        // Also reached with null when the base is cleared.
        mapContext.engine.renderer.layerChanged(overlay);
        // The render projection is rebuilt on every base change, in the mode the view currently
        // uses.
        mapContext.engine.renderer.setRenderProjection(mapContext.engine.createRenderProjection(mapContext.view.renderProjectionMode));
    }

    public final List getOverlays() {
        lock.lock();
        try {
            if (overlays == null) {
                rebuildCache();
            }
            // The returned list is unmodifiable and later edits replace it rather than change it,
            // so a caller can keep iterating after the lock is released.
            return overlays;
        } finally {
            lock.unlock();
        }
    }

    public final List getSizedOverlays() {
        lock.lock();
        try {
            if (sizedOverlays == null) {
                rebuildCache();
            }
            return sizedOverlays;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Rebuilds the caches unconditionally, then resets each vector layer's elements while still
     * holding the lock, so no add or base change runs in between.
     */
    public final void resetVectorLayers() {
        lock.lock();
        try {
            rebuildCache();
            for (Iterator i = vectorLayers.iterator(); i.hasNext();) {
                final VectorLayer layer = (VectorLayer) i.next();
                layer.resetElements();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same walk as resetVectorLayers, but calls the static VectorLayer.noop once per vector layer
     * instead of touching the layer.
     */
    public final void noopVectorLayers() {
        lock.lock();
        try {
            rebuildCache();
            for (Iterator i = vectorLayers.iterator(); i.hasNext();) {
                i.next();
                VectorLayer.noop();
            }
        } finally {
            lock.unlock();
        }
    }
}
