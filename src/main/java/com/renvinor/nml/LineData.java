/*
 * Keeps the line strips and, when built, flattens their segments into one list in strip order.
 * Example: strips of 2 and 3 segments give a list of 5.
 */
package com.renvinor.nml;

import java.util.ArrayList;
import java.util.List;

/**
 * Line geometry data: the strips, plus the point vertices drawn with a point style. segments
 * lists the segments of all strips in order.
 */
public class LineData extends PointData {
	public final LineStrip[] strips;
	/**
	 * It is filled only in the constructor, so strips added to later would not appear here.
	 */
	public final List segments = new ArrayList();

	public LineData(LineStrip[] strips, MeshVertex[] vertices) {
		super(vertices);
		this.strips = strips;
		for (int i = 0; i < strips.length; i++) {
			for (int j = 0; j < strips[i].segments.length; j++) {
				segments.add(strips[i].segments[j]);
			}
		}
	}
}
