/*
 * A rectangle that grows to cover each point passed to expandToInclude. It starts inverted, with
 * min at Double.MAX_VALUE and max at -Double.MAX_VALUE, so the first point sets all four bounds.
 * Example: after (2, 5) and then (-1, 3), it spans x from -1 to 2 and y from 3 to 5. Envelope's
 * copy constructor reads these fields.
 */
package com.renvinor.geom;

/** A rectangle where coordinates can be modified. */
public final class MutableEnvelope {
	public double minX = Double.MAX_VALUE;
	public double minY = Double.MAX_VALUE;
	public double maxX = -Double.MAX_VALUE;
	public double maxY = -Double.MAX_VALUE;
	
	public final void expandToInclude(final double x, final double y) {
		this.minX = Math.min(this.minX, x);
		this.minY = Math.min(this.minY, y);
		this.maxX = Math.max(this.maxX, x);
		this.maxY = Math.max(this.maxY, y);
	}
	
	/** Equality. */
	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final MutableEnvelope other = (MutableEnvelope) obj;
			return (minX == other.minX && minY == other.minY && maxX == other.maxX && maxY == other.maxY);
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
		return "MutableEnvelope [minX=" + minX + ", minY=" + minY + ", maxX=" + maxX + ", maxY=" + maxY + "]";
	}
}
