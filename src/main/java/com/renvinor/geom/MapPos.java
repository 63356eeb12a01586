/*
 * An immutable map position with x, y and z, where the two-argument constructor sets z to 0.
 * Equality compares all three coordinates exactly, and the hash comes from the string form;
 * Envelope compares and hashes its corner arrays through these methods.
 */
package com.renvinor.geom;

public final class MapPos {	
	public final double x, y, z;
	
	public MapPos(final double x, final double y) {
		this.x = x;
		this.y = y;
		this.z = 0;
	}

	public MapPos(final double x, final double y, final double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public MapPos(final MutableMapPos other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}
	
	public final double[] toArray() {
		return new double[] { x, y, z };
	}

	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final MapPos other = (MapPos) obj;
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
		return "MapPos [x=" + x + ", y=" + y + ", z=" + z + "]";
	}
}
