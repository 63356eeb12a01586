/*
 * Converter used when a GridProjection's target system is its own extent. It applies only the
 * grid's shift and scale, reading the projection's package-private origin and scale fields
 * directly.
 */
package com.renvinor.projection2;

import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;

public final class GridConverter implements CoordinateConverter {
	final GridProjection projection;

	protected GridConverter(final GridProjection projection) {
		super();
		this.projection = projection;
	}

	@Override
	public final void unproject(double screenX, double screenY, double screenZ, MutableMapPos projPos) {
		projPos.x = screenX / projection.scaleX + projection.originX;
		projPos.y = screenY / projection.scaleY + projection.originY;
		projPos.z = screenZ / projection.scaleZ;
	}

	@Override
	public final void project(double mapX, double mapY, MutablePoint3D screenPos) {
		screenPos.x = (mapX - projection.originX) * projection.scaleX;
		screenPos.y = (mapY - projection.originY) * projection.scaleY;
		// project writes z as zero, while unproject divides the given z by scaleZ with no origin
		// shift.
		screenPos.z = 0.0 * projection.scaleZ;
	}
}
