/*
 * Draws the triangles of a plain layer's styled elements in the overlay pass with per-vertex
 * colors. Both drawing methods rebuild the shared vertex and color arrays through fillBuffers on
 * every call, with positions relative to the eye, so no geometry carries over between frames.
 * drawBillboard also fills selection colors and registers each element with the frame so it can be
 * picked, while draw uses the style-tinted colors; setup and cleanup do nothing.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.nml.VectorElement;
import com.renvinor.render.geometry.FrameState;
import com.renvinor.style.Style;
import com.renvinor.util.ConvertUtils;
import com.renvinor.util.ByteArray;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.util.StateUtils;
import com.renvinor.vectorlayers.PlainLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class ColoredTriangleRenderer implements BillboardRenderer {
	private final PlainLayer source;
	/**
	 * Holds x,y,z floats, so size / 3 is the vertex count.
	 */
	private FloatBufferBuilder vertices = new FloatBufferBuilder();
	private ByteArray colors = new ByteArray();
	/**
	 * One id color per vertex, only filled when a framebuffer is passed.
	 */
	private ByteArray selectionColors = new ByteArray();
	private byte[] tmpColor = new byte[4];

	public ColoredTriangleRenderer(PlainLayer source) {
		this.source = source;
	}

	private void fillBuffers(MapState viewState, FrameState framebuffer) {
		List elements = this.source.getElements();
		List visibleElements = (elements != null ? elements : new ArrayList());
		Point3D origin = viewState.eye;

		vertices.clear();
		colors.size = 0;
		selectionColors.size = 0;
		for (Iterator it = visibleElements.iterator(); it.hasNext();) {
			VectorElement item = (VectorElement) it.next();
			Style style = item.getRenderData().style;
			// Elements without a style are skipped entirely and get no selection id.
			if (style == null) {
				continue;
			}

			// copy vertices
			Point3D position = item.getRenderData().position;
			// The element offset minus the eye is added to each local vertex, giving eye-relative
			// float coordinates.
			float dx = (float) (position.x - origin.x);
			float dy = (float) (position.y - origin.y);
			float dz = (float) (position.z - origin.z);
			float[] positions = item.getRenderData().positions;
			// A trailing incomplete triple is ignored.
			for (int i = 0; i + 3 <= positions.length; i += 3) {
				vertices.add(positions[i + 0] + dx, positions[i + 1] + dy, positions[i + 2] + dz);
			}

			// copy colors
			com.renvinor.geom.Color color = style.color;
			float[] normals = item.getRenderData().colors;
			for (int i = 0; i < normals.length; i += 3) {
				// Each triple gives one vertex color. Example: value 1.0, alpha 0.5, red 1.0 gives
				// 127.5, stored as byte 127; alpha 1.0 gives 255, which narrows to byte -1 and
				// reads back as 255 through GL_UNSIGNED_BYTE.
				float r = normals[i] * color.alpha * 255.0f;
				float g = normals[i + 1] * color.alpha * 255.0f;
				float b = normals[i + 2] * color.alpha * 255.0f;
				colors.add((byte) (r * color.red), (byte) (g * color.green), (byte) (b * color.blue),
						(byte) (255.0f * color.alpha));
			}

			// copy selection colors (optional)
			if (framebuffer != null) {
				// Each element takes its own id from the frame, and all its vertices share that
				// id's color bytes.
				int bufferId = framebuffer.addItem(item);
				ConvertUtils.idToBytes(bufferId, tmpColor);
				for (int i = 0; i < normals.length; i += 3) {
					selectionColors.add(tmpColor[0], tmpColor[1], tmpColor[2], tmpColor[3]);
				}
			}
		}
	}

	@Override
	public final Point3D projectBillboard(VectorElement pos, MapState viewState, Point3D targetPos) {
		return targetPos;
	}

	@Override
	public final void setup(GL10 gl) {
	}

	@Override
	public final void drawBillboard(GL10 gl, MapState viewState, FrameState framebuffer, RenderPass pass) {
		if (pass == RenderPass.OVERLAY) {
			// untextured drawing
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			fillBuffers(viewState, framebuffer);
			StateUtils.reset();

			// draw selection model
			for (int i = 0; i < vertices.size / 3; i += 65535) {
				int count = Math.min(65535, vertices.size / 3 - i);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices.getBuffer(i * 3, count * 3));
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, selectionColors.getBuffer(i * 4, count * 4));
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

				// draw
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
			}
			// Only the color array is switched off; the vertex array stays enabled.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	@Override
	public final void draw(GL10 gl, MapState viewState, RenderPass pass) {
		if (pass == RenderPass.OVERLAY) {
			// untextured drawing
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// No selection ids are assigned in this pass.
			fillBuffers(viewState, null);
			StateUtils.reset();

			// draw visible model
			for (int i = 0; i < vertices.size / 3; i += 65535) {
				int count = Math.min(65535, vertices.size / 3 - i);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices.getBuffer(i * 3, count * 3));
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colors.getBuffer(i * 4, count * 4));
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

				// draw
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
			}
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	@Override
	public final boolean isActive() {
		// Always true, since nothing here is cached or loaded over several frames.
		return true;
	}

	@Override
	public final void cleanup(GL10 gl) {
	}
}
