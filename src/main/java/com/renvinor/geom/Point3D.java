/*
 * An immutable three-coordinate point built from raw values, from a MutablePoint3D snapshot or
 * from another Point3D; the no-argument form is the origin. MapState keeps its eye and center as
 * Point3D and builds its view direction from them. Equality compares coordinates exactly, and the
 * hash comes from the string form.
 */
package com.renvinor.geom;

/** A three-dimensional coordinate that cannot be modified. */
public final class Point3D {
	public final double x;
	public final double y;
	public final double z;
	
	public Point3D() {
		this(0, 0, 0);
	}
	
	public Point3D(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point3D(final MutablePoint3D other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}
			
	public Point3D(final Point3D other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}
	
	/** Equality. */
	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final Point3D other = (Point3D) obj;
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
		return "Point3D [x=" + x + ", y=" + y + ", z=" + z + "]";		
	}
}
