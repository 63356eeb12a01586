package com.renvinor.vectorlayers;

import com.renvinor.geom.MapContext;
import com.renvinor.projections.Projection;

/**
 * Vector layer with a visibility flag that starts out true.
 */
public class ToggleableLayer extends VectorLayer {
    
    private boolean visible2 = true;
    
    protected ToggleableLayer(final Projection projection) {
        super(projection);
    }
    
    public final boolean isVisible2() {
        return this.visible2;
    }
    
    /**
     * A redraw is requested only while attached to a map; this class offers no way to set the flag
     * back to true.
     */
    public final void hide() {
        this.visible2 = false;
        final MapContext map = this.getMap();
        if (map != null) {
            map.engine.renderer.requestRender();
        }
    }
    
}
