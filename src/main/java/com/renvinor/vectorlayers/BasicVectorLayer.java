/*
 * Concrete VectorLayer with no behaviour of its own beyond passing its projection on.
 */
package com.renvinor.vectorlayers;

import com.renvinor.projections.Projection;

public final class BasicVectorLayer extends VectorLayer {
    public BasicVectorLayer(final Projection projection) {
        super(projection);
    }
}
