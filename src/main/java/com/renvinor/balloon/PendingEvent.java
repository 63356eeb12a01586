/*
 * Immutable payload for click message 2: the hit vector element plus the clicked latitude and
 * longitude, which EventHandler reads directly.
 */
package com.renvinor.balloon;

import com.renvinor.nml.VectorElement;

public final class PendingEvent
{
   
    final VectorElement position;
    final double latitude;
    final double longitude;
    
    public PendingEvent(final VectorElement position, final double latitude, final double longitude) {
        this.position = position;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
