/*
 * VectorLayer with no additions, built with a null projection.
 */
package com.renvinor.vectorlayers;

public final class PlainLayer extends VectorLayer {
    protected PlainLayer() {
        super(null);
    }
}
