/*
 * Immutable pairing of one float and one double matrix; the arrays are kept as given.
 */
package com.renvinor.util;

/** A float matrix and a double matrix kept together. */
public final class MatrixPair {
	public final float[] floatMatrix;
	public final double[] doubleMatrix;

	public MatrixPair(final float[] floatMatrix, final double[] doubleMatrix) {
		this.floatMatrix = floatMatrix;
		this.doubleMatrix = doubleMatrix;
	}
}
