/*
 * Holds one projected point: its base-projection position in double precision, plus two float
 * triples taken from entries 0–2 and 4–6 of the given rotation matrix.
 */
package com.renvinor.nml;

import com.renvinor.geom.Point3D;

public final class MeshVertex {
	public final double mapX, mapY, mapZ;
	public final float offsetX, offsetY, offsetZ;
	public final float dirX, dirY, dirZ;

	public MeshVertex(Point3D baseTarget, double[] rotationMatrix) {
		mapX = baseTarget.x;
		mapY = baseTarget.y;
		mapZ = baseTarget.z;

		offsetX = (float) rotationMatrix[0];
		offsetY = (float) rotationMatrix[1];
		offsetZ = (float) rotationMatrix[2];

		dirX = (float) rotationMatrix[4];
		dirY = (float) rotationMatrix[5];
		dirZ = (float) rotationMatrix[6];
	}
}
