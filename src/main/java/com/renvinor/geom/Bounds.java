/*
 * Holds an immutable rectangle with four double edges, where height is top minus bottom, so top is
 * taken as the larger value. Equality compares all four edges exactly, and the hash comes from the
 * string form.
 */
package com.renvinor.geom;

public final class Bounds {
	public final double left, right, top, bottom;

	/**
	 * Arguments come in left, top, right, bottom order, which differs from the order the fields
	 * are declared in.
	 */
	public Bounds(double l, double t, double r, double b) {
		this.left = l;
		this.right = r;
		this.top = t;
		this.bottom = b;
	}
	
	public final double width() {
		return right - left;
	}
	
	public final double height() {
		return top - bottom;
	}
	
	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final Bounds other = (Bounds) obj;
			return (left == other.left && right == other.right
					&& top == other.top && bottom == other.bottom);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return toString().hashCode();
	}

	@Override
	public final String toString() {
		return "Bounds [left=" + left + ", top=" + top + ", right=" + right
				+ ", bottom=" + bottom + "]";
	}
}
