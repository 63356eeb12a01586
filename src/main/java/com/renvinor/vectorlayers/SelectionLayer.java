package com.renvinor.vectorlayers;

import com.renvinor.geom.MapContext;
import com.renvinor.nml.ClickableElement;
import com.renvinor.nml.Marker;
import com.renvinor.projections.Projection;

import java.util.LinkedList;
import java.util.List;

/**
 * Hideable layer that keeps its clickable polygons for a touch handler registered on the map it is
 * attached to.
 */
public final class SelectionLayer extends ToggleableLayer {

    protected List clickables = null;
    protected SelectionTouchHandler touchListener = null;

    public SelectionLayer(final Projection projection) {
        super(projection);
    }

    @Override
    public final synchronized void setMap(final MapContext map) {
        // temporarily save current map
        final MapContext oldMap = this.getMap();

        // remove from old map first, if necessary
        if ((oldMap != null) && (this.touchListener != null)) {
            // The old handler is removed before super.setMap switches maps, so it never stays
            // on a map this layer has left.
            oldMap.view.removeListener(this.touchListener);
            this.touchListener = null;
        }

        // attach to new map and add touch handler, if necessary
        super.setMap(map);
        // A fresh handler is created on every attach; detaching with null leaves touchListener
        // null.
        if ((map != null) && (this.touchListener == null)) {
            this.touchListener = new SelectionTouchHandler(this);
            map.view.addListener(this.touchListener);
        }
    }

    @Override
    public final void setElements(final List elements) {
        // Stays null when no element is clickable; the touch handler treats null as no hit.
        List newClickables = null;
        if (elements != null) {
            // Every element must be a Marker, or the cast in this loop throws.
            for (final Marker polygon : (List<Marker>) elements) {
                if (polygon instanceof ClickableElement) {
                    if (newClickables == null) {
                        newClickables = new LinkedList();
                    }
                    newClickables.add((ClickableElement) polygon);
                }
            }
        }
        // The clickable list is replaced before the base class publishes the elements.
        clickables = newClickables;
        super.setElements(elements);
    }
    
}
