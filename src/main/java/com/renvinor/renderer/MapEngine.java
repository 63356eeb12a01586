/*
 * Keeps the map context and the current renderer. The renderer field is public and is set from
 * outside, and getConverter needs it to be set.
 */
package com.renvinor.renderer;

import com.renvinor.geom.MapContext;
import com.renvinor.projection.PlaneProjection;
import com.renvinor.projection.Projection;
import com.renvinor.projection.SphereProjection;

/**
 * Holds the map's renderer and builds its render projections.
 */
public final class MapEngine {
	private final MapContext context;
	public MapRenderer renderer;

	public MapEngine(final MapContext context) {
		this.context = context;
	}

	/** Converts between render space and internal lon/lat. */
	public final com.renvinor.projection2.Projection getConverter() {
		// Reaches the converter through the renderer's current projection, so it follows any
		// change of that projection.
		return renderer.getProjection().getMapper();
	}

	/** Mode 0 is the flat map on the base layer's projection, any other mode the globe. */
	public final Projection createRenderProjection(final int mode) {
		if (mode == 0) {
			// The plane is built from the overlays' coordinate system and the context's view.
			return new PlaneProjection(context.overlays.getCoordSystem(), context.view);
		}
		// The globe uses no settings from the context.
		return new SphereProjection();
	}
}
