/*
 * A settable three-coordinate point that starts at the origin and has public fields. Equality is
 * exact on x, y and z, and Point3D has a constructor that copies it into an immutable point.
 */
package com.renvinor.geom;

/** A three-dimensional coordinate that can be modified. */
public final class MutablePoint3D {
	public double x = 0;
	public double y = 0;
	public double z = 0;
	
	public MutablePoint3D() {		
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final MutablePoint3D other = (MutablePoint3D) obj;
			return (x == other.x && y == other.y && z == other.z);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public final String toString() {
		return "MutablePoint3D [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
