/*
 * Bundles the envelope, map state and projection for one frame. zoom is state.zoom plus 0.001,
 * truncated to int, so a float such as 2.9999 gives 3 rather than 2.
 */
package com.renvinor.geom;

import com.renvinor.projection2.Projection;

public final class Frame {
	 public final Envelope bounds;
	 public final int zoom;
	 public final MapState state;
	 public Projection projection;
	 
	 public Frame(Envelope bounds, MapState state, Projection proj) {
		 this.bounds = bounds;
		 this.zoom = (int) (0.001f + state.zoom);
		 this.state = state;		 
		 this.projection = proj;
	 }
}
