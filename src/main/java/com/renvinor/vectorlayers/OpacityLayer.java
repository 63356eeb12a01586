/*
 * VectorLayer built with a null projection that exposes a read-only opacity value.
 */
package com.renvinor.vectorlayers;

public final class OpacityLayer extends VectorLayer {

    private float opacity;

    public final float getOpacity() {
        return opacity;
    }

    protected OpacityLayer() {
        super(null);
    }
    
}
