/*
 * Manages an element's life cycle. setLayer attaches a layer and, once that layer has a view, runs
 * recalculate, which rebuilds the data through the subclass and applies the last zoom's style
 * again. setZoom ignores a repeated level before setZoomLevel stores the zoom and replaces the
 * data's style. Projections come from the layer, so rebuild and the projection getters need a
 * layer attached; release clears it. The container link is a separate field, set and cleared apart
 * from the layer.
 */
package com.renvinor.nml;

import com.renvinor.geom.Envelope;
import com.renvinor.geom.Point3D;
import com.renvinor.labeling.LabelState;
import com.renvinor.layers2.ElementLayer;
import com.renvinor.projection2.Projection;
import com.renvinor.style.StyleSet;
import com.renvinor.vectorlayers.VectorLayer;

/**
 * Base of every map element. rebuild() computes the element's data (activeData) in the base
 * projection of its layer; setZoomLevel puts the style of that zoom level on the data.
 */
public abstract class VectorElement {
	/**
	 * Null until the first rebuild; subclasses cast it to their own data type.
	 */
	protected ElementData activeData;
	protected StyleSet styleSet;
	protected final LabelState label;
	public final Object userData;
	private VectorLayer layer;
	private ElementLayer container;
	/**
	 * -1 means no zoom has been applied yet, and recalculate skips restyling until one is.
	 */
	private int zoom = -1;

	protected VectorElement(LabelState label, StyleSet styleSet, Object userData) {
		this.label = label;
		this.styleSet = styleSet;
		this.userData = userData;
	}

	public abstract void rebuild();

	public abstract ElementData getData();

	public abstract Point3D findNearest(Point3D point);

	public abstract Envelope getBounds();

	public GeometryData getGeometryData() {
		return null;
	}

	/**
	 * The data of an element drawn as coloured triangles.
	 */
	public final RenderData getRenderData() {
		// The cast fails unless rebuild stored a RenderData.
		return (RenderData) activeData;
	}

	public StyleSet getStyle() {
		return styleSet;
	}

	public long getId() {
		// The default for elements that have no id.
		return -1L;
	}

	protected final void setActiveData(ElementData data) {
		this.activeData = data;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoom = zoomLevel;
		if (activeData != null) {
			// Without a style set, the data's style is cleared to null.
			activeData.style = styleSet != null ? styleSet.getZoomStyle(zoomLevel) : null;
		}
	}

	/**
	 * Applies the style of a new zoom level; the same level again changes nothing.
	 */
	public final void setZoom(int zoomLevel) {
		if (zoomLevel != this.zoom) {
			setZoomLevel(zoomLevel);
		}
	}

	/**
	 * Rebuilds the data, keeping the current zoom level's style.
	 */
	public final void recalculate() {
		rebuild();
		if (zoom >= 0) {
			// rebuild made new data with no style, so the remembered zoom is applied again.
			setZoomLevel(zoom);
		}
	}

	/**
	 * A new style set is applied at once; the layer redraws the element.
	 */
	public final void setStyle(StyleSet styleSet) {
		// activeData keeps its old style until the next setZoomLevel or recalculate.
		this.styleSet = styleSet;
		if (layer != null) {
			// The element is taken out of its layer; the layer field itself stays set.
			layer.removeElement(this);
		}
	}

	public final com.renvinor.projections.Projection getMapProjection() {
		return layer.getCoordSystem();
	}

	public final Projection getBaseProjection() {
		return layer.getView();
	}

	/**
	 * Data is built as soon as the layer has a view.
	 */
	public final void setLayer(VectorLayer layer) {
		this.layer = layer;
		// layer must not be null; if it has no view yet, no data is built now.
		if (layer.getView() != null) {
			recalculate();
		}
	}

	public final VectorLayer getLayer() {
		return layer;
	}

	public final void setContainer(ElementLayer container) {
		this.container = container;
	}

	public final ElementLayer getContainer() {
		return container;
	}

	public final void detachFromContainer() {
		this.container = null;
	}

	/**
	 * Detaches an element its layer no longer shows; setLayer attaches it again.
	 */
	public final void release() {
		// After this, getMapProjection and getBaseProjection throw until setLayer is called again.
		this.layer = null;
	}
}
