/*
 * Holds the base-projection point computed by NMLModelProxy.rebuild.
 */
package com.renvinor.nml;

import com.renvinor.geom.Point3D;

public final class ProxyData extends ElementData {
	public final Point3D point;

	ProxyData(Point3D baseTarget) {
		this.point = baseTarget;
	}
}
