/*
 * Receives the GLU tessellator's callbacks and appends the reported vertex objects to the caller's
 * list as plain triangles. begin records the primitive type and vertex buffers the primitive's
 * vertices. end expands them into triangles, and combine makes the vertices the tessellator
 * creates where edges cross.
 */
package com.renvinor.util;

import com.jogamp.opengl.glu.GLUtessellatorCallbackAdapter;
import com.renvinor.geom.MapPos;
import com.renvinor.log.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects the tessellator's output as independent triangles, three vertices each: fans and
 * strips are split into triangles. Vertices made where edges cross are new MapPos objects.
 */
public final class TessellatorCallback extends GLUtessellatorCallbackAdapter {
	private final List vertices;
	private final List primitive = new ArrayList();
	private int type;

	public TessellatorCallback(List vertices) {
		this.vertices = vertices;
	}

	@Override
	public final void begin(int type) {
		this.type = type;
		primitive.clear();
	}

	@Override
	public final void vertex(Object data) {
		primitive.add(data);
	}

	@Override
	public final void end() {
		// Triangles use index triples 0-1-2, then 3-4-5. A fan of five vertices gives (0,1,2),
		// (0,2,3) and (0,3,4). Any other primitive type adds nothing.
		for (int i = 2; i < primitive.size(); i++) {
			if (type == GL10.GL_TRIANGLES) {
				// GL_TRIANGLES
				if (i % 3 != 2) {
					continue;
				}
				add(i - 2, i - 1, i);
			} else if (type == GL10.GL_TRIANGLE_FAN) {
				// GL_TRIANGLE_FAN
				add(0, i - 1, i);
			} else if (type == GL10.GL_TRIANGLE_STRIP) {
				// GL_TRIANGLE_STRIP: every second triangle is turned to keep the winding
				if (i % 2 == 0) {
					add(i - 2, i - 1, i);
				} else {
					// For a strip, i = 3 gives (2, 1, 3) instead of (1, 2, 3).
					add(i - 1, i - 2, i);
				}
			}
		}
		primitive.clear();
	}

	private void add(int a, int b, int c) {
		vertices.add(primitive.get(a));
		vertices.add(primitive.get(b));
		vertices.add(primitive.get(c));
	}

	@Override
	public final void combine(double[] coords, Object[] data, float[] weight, Object[] outData) {
		// Only the coordinates are used; data and weight are ignored, so nothing is interpolated
		// from the neighbouring vertices.
		outData[0] = new MapPos(coords[0], coords[1], coords[2]);
	}

	@Override
	public final void error(int errnum) {
		Logger.e("tessellation error " + errnum);
	}
}
