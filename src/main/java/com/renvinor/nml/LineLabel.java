/*
 * A Label tied to a Line: its geometry data is the line's, its rotation is fixed at 0, and its
 * text metrics come from the current layout.
 */
package com.renvinor.nml;

import com.renvinor.geom.MapPos;
import com.renvinor.labeling.LabelState;
import com.renvinor.style.StyleSet;

/**
 * A label whose text follows a line element.
 */
public class LineLabel extends Label {
	private final Line line;

	public LineLabel(Line line, MapPos mapPos, String text, LabelState label, StyleSet styleSet, Object userData) {
		super(mapPos, text, label, styleSet, 0.0f, userData);
		this.line = line;
	}

	@Override
	public final GeometryData getGeometryData() {
		return line.getGeometryData();
	}

	public final TextMetrics getTextMetrics() {
		// Needs a rebuilt state with a layout, because TextMetrics reads the layout's fields
		// directly.
		return new TextMetrics(getState().layout);
	}
}
