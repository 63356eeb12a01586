/*
 * Tessellated polygon state: a centre point, float x, y, z offsets from it for each triangle
 * vertex, and texture coordinates that stay null until computed.
 */
package com.renvinor.nml;

import com.renvinor.geom.Point3D;

final public class PolygonData extends LineData {
	public final Point3D center;
	public final float[] offsets;
	public float[] uvs;

	public PolygonData(Point3D center, float[] offsets, LineStrip[] models, MeshVertex[] vertices){
		super(models, vertices);
		this.center = center;
		this.offsets = offsets;
		this.uvs = null;
	}
}
