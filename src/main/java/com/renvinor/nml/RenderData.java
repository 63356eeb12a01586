/*
 * An immutable holder whose arrays are kept as given; a triangle takes 9 floats in positions and 9
 * in colors.
 */
package com.renvinor.nml;

import com.renvinor.geom.Point3D;

/**
 * Coloured triangles of an element: x, y, z per vertex relative to position, and r, g, b per
 * vertex.
 */
public final class RenderData extends ElementData {
	public final Point3D position;
	public final float[] positions;
	public final float[] colors;

	public RenderData(Point3D position, float[] positions, float[] colors) {
		this.position = position;
		this.positions = positions;
		this.colors = colors;
	}
}
