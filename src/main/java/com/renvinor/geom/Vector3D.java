/*
 * An immutable double-precision vector with length, normalisation, and static dot and cross
 * products; normalize, dotProduct and crossProduct only forward to the other methods.
 */
package com.renvinor.geom;

/** A three-dimensional direction vector that cannot be modified. */
public final class Vector3D {
	public final double x;
	public final double y;
	public final double z;

	public Vector3D(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The vector from one point to another (to - from). */
	public Vector3D(final Point3D from, final Point3D to) {
		this(to.x - from.x, to.y - from.y, to.z - from.z);
	}

	/**
	 * Takes a snapshot of the mutable vector's components; later changes to it don't affect this
	 * copy.
	 */
	public Vector3D(final MutableVector3D other) {
		this(other.x, other.y, other.z);
	}

	public final double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public final Vector3D normalized() {
		// A zero-length vector divides by zero here, so every component of the result becomes NaN.
		final double len = length();
		return new Vector3D(x / len, y / len, z / len);
	}

	public final Vector3D normalize() {
		return normalized();
	}

	public static double dot(final Vector3D a, final Vector3D b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static Vector3D cross(final Vector3D a, final Vector3D b) {
		// Right-handed: (1,0,0) cross (0,1,0) gives (0,0,1), and swapping the arguments flips the
		// sign.
		return new Vector3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public static double dotProduct(final Vector3D a, final Vector3D b) {
		return dot(a, b);
	}

	public static Vector3D crossProduct(final Vector3D a, final Vector3D b) {
		return cross(a, b);
	}
}
