/*
 * Captures one camera state: the eye and center points, the frustum, the two input matrices and
 * values derived from them. The constructor converts the float matrix to double, multiplies it
 * with the double matrix into viewProjection and inverts that into inverseViewProjection. It also
 * keeps a copy of the double matrix without its translation as rotationMatrix. Only rotation can
 * change after construction.
 */
package com.renvinor.geom;

import com.renvinor.util.Frustum;

public final class MapState {	
	public final Point3D eye, center;
	public final Frustum frustum;
	public final com.renvinor.util.MatrixPair matrix;
	public final double[] doubleMatrix;	
	public final float[] floatMatrix;
	public final double[] viewProjection, rotationMatrix;
	public final float pixelWidth, pixelHeight;
	public final float zoom, scale;
	public final float offsetX, offsetY;
	/** Clip space back to world, and the unit view direction from eye to center. */
	public final double[] inverseViewProjection;
	public final Vector3D cameraDirection;
	/** The map rotation in degrees, set by the renderer. */
	public float rotation;
	
	public MapState(final Point3D eye, final Point3D center,
			final Frustum frustum, final double[] doubleMatrix,
			final float[] floatMatrix, final float pixelWidth,
			final float pixelHeight, final float zoom, final float offsetX,
			final float offsetY) {
		this.eye = eye;
		this.center = center;
		this.frustum = frustum;
		// MatrixPair is given the caller's arrays, while the two fields below hold clones that
		// later writes by the caller cannot change.
		this.matrix = new com.renvinor.util.MatrixPair(floatMatrix, doubleMatrix);
		this.doubleMatrix = doubleMatrix.clone();
		this.floatMatrix = floatMatrix.clone();
		double[] modelViewMatrix = new double[16];
		com.renvinor.util.MatrixUtils.convert(modelViewMatrix, 0, floatMatrix);
		this.viewProjection = new double[16];				
		// viewProjection is the product of the converted float matrix and the double matrix, and
		// the inverse below is taken from it.
		com.renvinor.util.MatrixUtils.multiplyMM(viewProjection, modelViewMatrix, 0, doubleMatrix);
		this.rotationMatrix = new double[16];
		com.renvinor.util.MatrixUtils.copy(rotationMatrix, 0, doubleMatrix);
		// Drop the translation part
		rotationMatrix[12] = rotationMatrix[13] = rotationMatrix[14] = 0;
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		this.zoom = zoom;
		// Example: zoom 3 gives scale 8, and zoom 2.5 gives about 5.657.
		this.scale = (float) Math.pow(2, zoom);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.inverseViewProjection = new double[16];
		com.renvinor.util.MatrixUtils.invert(inverseViewProjection, 0, viewProjection);
		this.cameraDirection = new Vector3D(eye, center).normalized();
	}		
}
