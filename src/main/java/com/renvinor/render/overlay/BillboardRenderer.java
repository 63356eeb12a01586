/*
 * Adds two billboard operations to Renderable: mapping an element and map state to a point, and
 * drawing pick geometry that records items into a FrameState.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.nml.VectorElement;
import com.renvinor.render.geometry.FrameState;

import javax.microedition.khronos.opengles.GL10;

public interface BillboardRenderer extends Renderable
{
	Point3D projectBillboard(VectorElement position, MapState mapState, Point3D point);

	void drawBillboard(GL10 gl, MapState mapState, FrameState frameState, RenderPass pass);
}
