/*
 * Abstract billboard renderer base that holds, for subclasses, the projection it was built with.
 */
package com.renvinor.render.overlay;

import com.renvinor.projection2.Projection;

public abstract class LayerRenderer
implements BillboardRenderer {
    protected final Projection projection;

    protected LayerRenderer(Projection projection) {
        this.projection = projection;
    }
}
