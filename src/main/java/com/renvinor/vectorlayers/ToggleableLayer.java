package com.renvinor.vectorlayers;

import com.renvinor.geom.MapContext;
import com.renvinor.projections.Projection;

/**
 * Vector layer with an overlay flag that starts out true: false draws it in the base pass.
 */
public class ToggleableLayer extends VectorLayer {
    
    private boolean overlay = true;
    
    protected ToggleableLayer(final Projection projection) {
        super(projection);
    }
    
    public final boolean isOverlay() {
        return this.overlay;
    }
    
    /**
     * A redraw is requested only while attached to a map; this class offers no way to set the flag
     * back to true.
     */
    public final void moveToBasePass() {
        this.overlay = false;
        final MapContext map = this.getMap();
        if (map != null) {
            map.engine.renderer.requestRender();
        }
    }
    
}
