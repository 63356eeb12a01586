/*
 * Mutable drawing state for each marker, created by Marker.rebuild. Label placement may replace
 * position and rotation later, while orientation and label stay fixed.
 */
package com.renvinor.nml;

import com.renvinor.geom.Point3D;
import com.renvinor.style.BillboardStyle;

/**
 * Where and how a marker is drawn: its base-space position, the local frame there (orientation)
 * and its rotation in degrees. placed is set by the label placer and only placed markers are drawn;
 * a marker without a label is never placed by it and counts as placed. label is the marker's
 * labeling.LabelState; layout is the text layout of a Label.
 */
public final class MarkerState extends ElementData {
	public Point3D position;
	public final double[] orientation;
	public float rotation;
	public boolean placed;
	public final Object label;
	public LabelLayout layout;

	/**
	 * Size of the drawn marker: its text layout, or else its billboard texture.
	 */
	public final float getWidth() {
		// Width and height switch source together: a layout gives sizes scaled by 3000, and
		// otherwise the style must be a BillboardStyle.
		return layout != null ? layout.scaledWidth : ((BillboardStyle) style).texture.width;
	}

	public final float getHeight() {
		return layout != null ? layout.scaledHeight : ((BillboardStyle) style).texture.height;
	}

	/**
	 * Package-private, so only classes in this package create states.
	 */
	MarkerState(Point3D position, double[] orientation, float rotation, Object label) {
		this.position = position;
		this.orientation = orientation;
		this.rotation = rotation;
		this.label = label;
		// A marker with a label starts unplaced and waits for the placer.
		this.placed = label == null;
	}
}
