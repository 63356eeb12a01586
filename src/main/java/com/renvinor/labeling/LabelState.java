package com.renvinor.labeling;

import com.renvinor.geom.Point3D;
import com.renvinor.style.LabelStyle;

/**
 * The label of an element as the label placer sees it: its style and size in pixels, where it is
 * placed and at which angle, and its priority among the labels placed together. ready tells that
 * the label's size is final.
 */
public class LabelState {
	public final LabelStyle style;
	public Point3D position;
	public float angle;
	public int priority;
	public boolean ready;
	private final float width, height;

	public LabelState(LabelStyle style, float width, float height, int priority) {
		this.style = style;
		this.width = width;
		this.height = height;
		this.priority = priority;
		this.ready = true;
	}

	public final float getWidth() {
		return width;
	}

	public final float getHeight() {
		return height;
	}
}
