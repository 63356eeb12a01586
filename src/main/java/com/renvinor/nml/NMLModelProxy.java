/*
 * Single-point element. Its rebuild projects position into the base projection and stores the
 * result as ProxyData. getData, getProxyData and findNearest read that data back and give null
 * before the first rebuild. NMLModel passes its zoom level on to these elements.
 */
package com.renvinor.nml;

import com.renvinor.projection2.Projection;
import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;

/**
 * Lightweight stand-in for an NML model, positioned at a single map point.
 */
public final class NMLModelProxy extends VectorElement {

	private MapPos position;

	protected NMLModelProxy() {
		super(null, null, null);
    }

	@Override
	public final void rebuild() {
		final com.renvinor.projections.Projection mapProjection = getMapProjection();
        final Projection baseProjection = getBaseProjection();

        // Same two-step conversion as NMLModel: unproject through the map projection, then project
        // to a 3D point in the base projection.
        final MapPos mapTarget = mapProjection.unprojectPoint(position);
        final Point3D baseTarget = baseProjection.projectToPoint(mapTarget);

		// Build proxy state
		final ProxyData data = new ProxyData(baseTarget);
		setActiveData(data);
	}

    @Override
    public final ElementData getData() {
    	final ProxyData value = (ProxyData) activeData;
        return value;
    }

    @Override
    public final Point3D findNearest(Point3D out) {
    	final ProxyData data = (ProxyData) this.activeData;
        return data != null ? data.point : null;
    }

	@Override
	public final Envelope getBounds() {
		final com.renvinor.projections.Projection mapProjection = getMapProjection();

        final MapPos mapTarget = mapProjection.unprojectPoint(position);

        // Bounds need only the map projection and form a zero-size envelope at the unprojected
        // point.
        return new Envelope(mapTarget.x, mapTarget.y);
	}

	public final ProxyData getProxyData() {
    	return (ProxyData) this.activeData;
    }

	@Override
	public final String toString() {
		return "NMLModel.Proxy";
	}

}
