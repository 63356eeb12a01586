/*
 * A settable vector with public x, y and z that start at zero. The two-argument set changes only x
 * and y, so z keeps its earlier value, which lets the same object serve two- and three-dimensional
 * use. Equality is exact per field, and the hash comes from the string form.
 */
package com.renvinor.geom;

/** A two- or three-dimensional vector (direction with magnitude). */
public final class MutableVector {
	public double x = 0;
	public double y = 0;
	public double z = 0;
	
	public MutableVector() {
	}
	
	public final void set(final double x, final double y) {
		this.x = x;
		this.y = y;
	}
	
	public final void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/** Equality. */
	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final MutableVector other = (MutableVector) obj;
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
		return "MutableVector [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
