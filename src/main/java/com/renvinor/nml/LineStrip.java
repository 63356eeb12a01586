/*
 * Wraps the array it is given, without copying it.
 */
package com.renvinor.nml;

/**
 * One connected run of line segments.
 */
public final class LineStrip {
	public final LineSegment[] segments;

	public LineStrip(LineSegment[] segments) {
		this.segments = segments;
	}
}
