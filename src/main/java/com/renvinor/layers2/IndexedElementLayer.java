/*
 * Keeps VectorElements in a spatial index for frame queries, plus a map from each element to the
 * envelope it was indexed under, which is needed to find its index entry again. Every index and
 * map access holds this object's lock, while listener notifications are sent after that lock is
 * released.
 */
package com.renvinor.layers2;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.Frame;
import com.renvinor.nml.VectorElement;
import com.renvinor.projections.Projection;
import com.renvinor.util.SpatialIndex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class IndexedElementLayer extends ListenerLayer {
    
    /**
     * Bounds each element had when last indexed; addElement removes the entry under this stored
     * envelope before inserting under the new one.
     */
    private final Map elementGeometries = new HashMap();
    private final SpatialIndex index = new SpatialIndex();
    
    public IndexedElementLayer(Projection projection) {
        super(projection);
    }
 

 
    @Override
    public final Collection getElements(Frame frame) {
        synchronized (this) {
            return this.index.query(frame.bounds);
        }
    }
    
    @Override
    public final void addElement(VectorElement value) {
        synchronized (this) {
            final Envelope oldGeometry = (Envelope) this.elementGeometries.get(value);
            final Envelope newGeometry = value.getBounds();
            // Only changed bounds touch the index; with equal bounds the index is left as is, but
            // listeners are told of the change either way.
            if (!newGeometry.equals(oldGeometry)) {
                this.elementGeometries.put(value, newGeometry);
                
                final int sizeBefore = this.index.size;
                this.index.root = this.index.remove(this.index.root, oldGeometry, value);
                final int sizeAfter = this.index.size;
                this.index.insert(newGeometry, value);
            }
        }

        this.notifyChanged();
    }
    
    public final void addElements(Collection values) {
        synchronized (this) {
            Iterator iterator = values.iterator();
            
            while (true) {
                if (!iterator.hasNext()) { 
                    break;
                }
    
                VectorElement value = (VectorElement) iterator.next();
                // A duplicate throws midway: elements before it stay added and notifyInvalidated
                // is not sent.
                if (this.elementGeometries.containsKey(value)) {
                    throw new IllegalArgumentException("Element already added");
                }
    
                value.setContainer(this);
                Envelope geometry = value.getBounds();
                this.index.insert(geometry, value);
                this.elementGeometries.put(value, geometry);
            }
        }

        this.notifyInvalidated();
    }
    
    public final void clearElements() {
        synchronized (this) {
            // Captured before clearing so each element can still be detached afterwards.
            List values = this.index.getAll();

            this.elementGeometries.clear();
            this.index.clear();
            
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                VectorElement value = (VectorElement) iterator.next();
                value.detachFromContainer();
            }
        }

        this.notifyInvalidated();
    }
    
    public final Collection getElementList() {
        synchronized (this) {
            return this.index.getAll();
        }
    }

}
