package com.renvinor.nml;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.labeling.LabelState;
import com.renvinor.labels.LabelMeshBuilder;
import com.renvinor.projection2.Projection;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.util.MatrixUtils;
import com.renvinor.util.PolygonUtils;

/**
 * A billboard at a map position, drawn with the BillboardStyle of its zoom level. Markers with a
 * higher drawOrder are drawn later. A tap on the drawn marker is a click on it.
 */
public class Marker extends MapPosition implements ClickableElement {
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

	public final void setLabelPlacement(Point3D position, float angle) {
		MarkerState state = getState();
		state.position = position;
		state.rotation = angle;
	}

	@Override
	public void rebuild() {
		final Projection baseProjection = getBaseProjection();
		final Point3D basePos = baseProjection.projectToPoint(getMapProjection().unproject(mapPos.x, mapPos.y));
		setActiveData(new MarkerState(basePos, baseProjection.rotationMatrix(basePos), rotation, label));
	}

	@Override
	public final boolean isVisible() {
		MarkerState state = getState();
		return state != null && state.visible && state.style != null;
	}

	/**
	 * Whether the screen point, in pixels from the top left, lies on the marker as drawn in the
	 * map's current view.
	 */
	@Override
	public final boolean containsPoint(float x, float y) {
		MarkerState state = getState();
		if (getLayer() == null || getLayer().getMap() == null) {
			return false;
		}
		MapState view = getLayer().getMap().engine.renderer.getState();
		LabelMeshBuilder builder = new LabelMeshBuilder(getBaseProjection());
		builder.setProjection(view);
		FloatBufferBuilder vertices = new FloatBufferBuilder();
		if (!builder.buildLabelMesh(this, (LabelStyle) state.style, state.position, state.orientation, state.rotation, vertices, null, null)) {
			return false;
		}
		double[] projection = new double[16];
		MatrixUtils.convert(projection, 0, view.floatMatrix);
		float[] clip = new float[4];
		MapPos[] corners = new MapPos[vertices.size / 3];
		for (int i = 0; i < corners.length; i++) {
			MatrixUtils.projectVertex(clip, projection, vertices.array, i * 3);
			corners[i] = new MapPos((clip[0] / clip[3] + 1) * view.pixelWidth / 2, (1 - clip[1] / clip[3]) * view.pixelHeight / 2);
		}
		return new Envelope(PolygonUtils.convexHull(corners)).contains(new Envelope(x, y));
	}

	@Override
	public final ElementData getData() {
		return activeData;
	}

	@Override
	public final Point3D findNearest(Point3D point) {
		MarkerState state = getState();
		return state == null ? null : state.position;
	}

	@Override
	public final Envelope getBounds() {
		MapPos pos = getMapProjection().unproject(mapPos.x, mapPos.y);
		return new Envelope(pos.x, pos.y);
	}
}
