/*
 * A Marker that carries text. Whenever its zoom level changes, it rebuilds its LabelLayout from
 * that level's style so the drawn texture matches the style.
 */
package com.renvinor.nml;

import com.renvinor.geom.MapPos;
import com.renvinor.labeling.LabelState;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.StyleSet;

/**
 * A text label at a map position, drawn as a texture rendered from its layout.
 */
public class Label extends Marker {
	public final String text;

	public Label(MapPos mapPos, String text, LabelState label, StyleSet styleSet, float rotation, Object userData) {
		super(mapPos, label, styleSet, rotation, userData);
		this.text = text;
	}

	/**
	 * The layout follows the style of the new zoom level.
	 */
	@Override
	public final void setZoomLevel(int zoomLevel) {
		// The super call comes first because it puts the new level's style on the state, which the
		// layout below reads.
		super.setZoomLevel(zoomLevel);
		MarkerState state = getState();
		if (state != null) {
			// The style must be a LabelStyle for the cast; a level without a style leaves the
			// state with no layout.
			state.layout = state.style != null ? new LabelLayout(text, (LabelStyle) state.style) : null;
		}
	}
}
