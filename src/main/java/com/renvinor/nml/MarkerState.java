package com.renvinor.nml;

import com.renvinor.geom.Point3D;

/**
 * Where and how a marker is drawn: its base-space position, the local frame there (orientation)
 * and its rotation in degrees. placed is set by the label placer; layout is the text layout of a
 * Label.
 */
public final class MarkerState extends ElementData {
	public final Point3D position;
	public final double[] orientation;
	public float rotation;
	public boolean visible = true;
	public boolean placed;
	public final Object label;
	public LabelLayout layout;

	MarkerState(Point3D position, double[] orientation, float rotation, Object label) {
		this.position = position;
		this.orientation = orientation;
		this.rotation = rotation;
		this.label = label;
	}
}
