/*
 * An immutable float interval from min to max, which CameraConfig uses for its defaults, such as 0
 * to 24. Equality is exact on both ends, and the constructor does not check that min is at most
 * max.
 */
package com.renvinor.geom;

public final class Range {
	public final float min, max;

	public Range(final float min, final float max) {
		this.min = min;
		this.max = max;
	}		

	@Override
	public final boolean equals(final Object obj) {
		if (obj != null && getClass() == obj.getClass()) {
			final Range other = (Range) obj;
			return (min == other.min && max == other.max);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.toString().hashCode();
	}

	@Override
	public final String toString() {
		return "Range [min=" + min + ", max=" + max + "]";
	}
}
