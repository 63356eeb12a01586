/*
 * Contract for an element collection with a projection, frame queries and change listeners;
 * ListenerLayer supplies the listener handling and IndexedElementLayer the storage.
 */
package com.renvinor.layers2;

import com.renvinor.geom.Frame;
import com.renvinor.nml.VectorElement;
import com.renvinor.projections.Projection;

import java.util.Collection;

public interface ElementLayer {

    /**
     * Returns the projection of element data.
     */
    Projection getProjection();
    
    
    Collection getElements(Frame frame);


    void addElement(VectorElement value);
    
    
    void addListener(Listener listener);


    void removeListener(Listener layer);

}
