/*
 * ToggleableLayer with a one-way flag that starts false; setFlagged sets it and nothing here
 * clears it. VectorTileLayer flags its line sublayer.
 */
package com.renvinor.vectorlayers;

import com.renvinor.projections.Projection;

    public final class FlaggedLayer extends ToggleableLayer {
        
        private boolean flagged = false;

        public FlaggedLayer(final Projection projection) {
            super(projection);
        }
        
        public final boolean isFlagged() {
            return flagged;
        }
        
        public final void setFlagged() {
            flagged = true;
        }
        
    }
