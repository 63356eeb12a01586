/*
 * A position whose three coordinates can be written directly or through set, and which MapPos
 * copies into an immutable form. The two-argument set and the two-argument constructor leave z
 * untouched, so a value from an earlier three-argument set stays. Equality is exact on all three
 * fields, and the hash comes from the string form.
 */
package com.renvinor.geom;

/** A three-dimensional coordinate. */
public final class MutableMapPos {
	public double x = 0;
	public double y = 0;
	public double z = 0;
	
	public MutableMapPos() {
	}
	
	public MutableMapPos(final double x, final double y) {
		this.x = x;
		this.y = y;
	}
	
	public final void set(final double x, final double y) {
		this.x = x;
		this.y = y;
	}
	
	public final void set(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/** Equality. */
	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final MutableMapPos other = (MutableMapPos) obj;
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
		return "MutableMapPos [x=" + x + ", y=" + y + ", z=" + z + "]";	
	}
}
