/*
 * Abstract base for ElementLayer implementations that holds the projection and a listener list,
 * leaving getElements to subclasses. Registration, removal and both notify methods synchronize on
 * the list, so a registration from another thread waits until a notification loop ends.
 */
package com.renvinor.layers2;

import com.renvinor.nml.VectorElement;
import com.renvinor.projections.Projection;

import java.util.LinkedList;
import java.util.List;

public abstract class ListenerLayer implements ElementLayer {

    private final List listeners = new LinkedList();
    protected final Projection projection;

    protected ListenerLayer(Projection projection) {
        this.projection = projection;
    }

    @Override
    public final Projection getProjection() {
        return projection;
    }
    
    /**
     * Called when the given element has changed; notifies the listeners.
     */
    @Override
    public void addElement(VectorElement value){
        notifyChanged();
    }

    @Override
    public final void addListener(Listener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    protected final void notifyChanged() {
        synchronized (listeners) {
            // Callbacks run while the list is locked and being iterated; a listener that adds or
            // removes listeners from inside onChanged or onInvalidated changes the LinkedList
            // mid-iteration, which its iterator rejects with ConcurrentModificationException.
            for (Listener listener : (List<Listener>) this.listeners) {
                listener.onChanged();
            }
        }
    }

    @Override
    public final void removeListener(Listener layer) {
        synchronized (listeners) {
            this.listeners.remove(layer);
        }
    }

    protected final void notifyInvalidated() {
        synchronized (listeners) {
            for (Listener listener : (List<Listener>) this.listeners) {
                listener.onInvalidated();
            }
        }
    }
}
