/*
 * Chains a Projection with a separate coordinate system through a scratch position. unproject
 * takes a point back through the projection, then into the system; project goes the other way,
 * with the height fixed at 0.
 */
package com.renvinor.projection2;

import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;

public final class ProjectionConverter implements CoordinateConverter {
	/**
	 * Both methods write this field, so one instance must not serve overlapping calls.
	 */
	private final MutableMapPos scratch;
	final Projection projection;
	private final com.renvinor.projections.Projection system;

	protected ProjectionConverter(final Projection projection, final com.renvinor.projections.Projection system) {
		super();
		this.projection = projection;
		this.scratch = new MutableMapPos();
		this.system = system;
	}

	@Override
	public final void unproject(double screenX, double screenY, double screenZ, MutableMapPos projPos) {
		projection.unproject(screenX, screenY, screenZ, this.scratch);
		system.projectInto(scratch.x, scratch.y, scratch.z, projPos);
	}

	@Override
	public final void project(double mapX, double mapY, MutablePoint3D screenPos) {
		system.unprojectInto(mapX, mapY, 0.0, this.scratch);
		projection.project(scratch.x, scratch.y, scratch.z, screenPos);
	}
}
