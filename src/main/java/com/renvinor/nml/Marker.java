/*
 * rebuild passes the map position through the layer's map projection and then its base projection,
 * and stores the result in a MarkerState with a position, a local frame and a rotation. The
 * inherited setZoomLevel then attaches the style. Label placement may later replace the position
 * and angle through setLabelPlacement.
 */
package com.renvinor.nml;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.labeling.LabelState;
import com.renvinor.projection2.Projection;
import com.renvinor.style.StyleSet;

/**
 * A billboard at a map position, drawn with the BillboardStyle of its zoom level. Markers with a
 * higher drawOrder are drawn later. A tap on the drawn marker is a click
 * on it, found by the picking pass.
 */
public class Marker extends VectorElement {
	private final MapPos mapPos;
	private final float rotation;
	public int drawOrder;

	public Marker(MapPos mapPos, LabelState label, StyleSet styleSet, float rotation, Object userData) {
		super(label, styleSet, userData);
		this.mapPos = mapPos;
		this.rotation = rotation;
	}

	public final MarkerState getState() {
		return (MarkerState) activeData;
	}

	/**
	 * What the label placer places: the marker's own state.
	 */
	public final MarkerState getLabelInfo() {
		return (MarkerState) activeData;
	}

	/**
	 * Needs a rebuilt state: before the first rebuild getState returns null and this call throws.
	 */
	public final void setLabelPlacement(Point3D position, float angle) {
		MarkerState state = getState();
		state.position = position;
		state.rotation = angle;
	}

	@Override
	public void rebuild() {
		final Projection baseProjection = getBaseProjection();
		// unproject takes the raw x and y in the layer's map coordinates; projectToPoint then maps
		// the internal result into base space.
		final Point3D basePos = baseProjection.projectToPoint(getMapProjection().unproject(mapPos.x, mapPos.y));
		// The label is passed on, so a marker without a LabelState starts out placed.
		setActiveData(new MarkerState(basePos, baseProjection.rotationMatrix(basePos), rotation, label));
	}

	@Override
	public final ElementData getData() {
		return activeData;
	}

	@Override
	public final Point3D findNearest(Point3D point) {
		MarkerState state = getState();
		// After label placement this is the placed position, not the one rebuild computed.
		return state == null ? null : state.position;
	}

	@Override
	public final Envelope getBounds() {
		MapPos pos = getMapProjection().unproject(mapPos.x, mapPos.y);
		// Built from the single unprojected position, so the bounds don't include the billboard's
		// drawn size.
		return new Envelope(pos.x, pos.y);
	}
}
