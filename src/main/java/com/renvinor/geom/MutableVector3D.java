/*
 * A three-component vector whose public fields start at zero and are written directly. Equality is
 * exact on x, y and z, and the hash comes from the string form.
 */
package com.renvinor.geom;

/** A three-dimensional vector (direction with magnitude). */
public final class MutableVector3D {
	public double x = 0;
	public double y = 0;
	public double z = 0;

	public MutableVector3D() {
	}
	
	/** Equality. */
	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final MutableVector3D other = (MutableVector3D) obj;
			return (x == other.x && y == other.y && z == other.z);
		}
		return false;
	}

	/** Hash code. */
	@Override
	public final int hashCode() {
		return toString().hashCode();		
	}

	/** String representation. */
	@Override
	public final String toString() {
		return "MutableVector3D [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
