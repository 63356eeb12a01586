/*
 * Draws a set of mesh nodes through fixed-function OpenGL ES and lets textures be swapped by
 * material name. draw walks each node and pushes its matrix if it has one. For every mesh it looks
 * up the Appearance by mesh name; in normal draw mode only, it sets depth writing, face culling
 * and either a bound texture or a flat color, draws, and then undoes the depth and culling
 * changes. Other modes draw the geometry with whatever GL state is current.
 */
package com.renvinor.render;

import com.renvinor.graphics.DrawMode;

import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class Model {

  MeshNode[] nodes;
  private float ambient[];
  private float diffuse[];
  private Map materialMap;

  /**
   * Records the texture under the name and patches every appearance whose material has that name.
   * The identity check means setting the same texture again does nothing. materialMap and each
   * appearance's mesh must be non-null.
   */
  public final void setTexture(final String name, final Texture texture) {
    if (materialMap.get(name) != texture) {
      materialMap.put(name, texture);
      // With no nodes yet, only the map is updated.
      if (nodes == null) {
        return;
      }
      final MeshNode[] n = nodes;
      for (int i = 0; i < n.length; i++) {
        for (final Iterator j = n[i].materials.values().iterator(); j.hasNext();) {
          final Appearance appearance = (Appearance) j.next();
          if (appearance.mesh.name.equals(name)) {
            appearance.mesh.texture = texture;
          }
        }
      }
    }
  }

  public final void draw(final GL10 gl, final DrawMode mode) {
    if (nodes == null) {
      return;
    }
    for (int i = 0; i < nodes.length; i++) {
      final MeshNode node = nodes[i];
      if (node.group == null) {
        continue;
      }
      // Push and pop keep each node's transform from carrying over to the next node.
      boolean transform = (node.matrix != null);
      if (transform) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glMultMatrixf(node.matrix, 0);
      }
      final VertexBuffers[] meshes = node.group.meshes;
      if (meshes != null) {
        for (int j = 0; j < meshes.length; j++) {
          final VertexBuffers mesh = meshes[j];
          // A mesh with no Appearance for its name is skipped entirely rather than drawn with
          // default state.
          final Appearance appearance = (Appearance) node.materials.get(mesh.name);
          if (appearance == null) {
            continue;
          }
          if (mode == DrawMode.DRAW_NORMAL) {
            if (appearance.visible) {
              // Depth writes are turned off while drawing an appearance whose visible flag is set
              // and turned back on right after, so the flag changes depth-buffer updates, not
              // whether the mesh is drawn.
              gl.glDepthMask(false);
            }
            if (appearance.material == CullMode.NONE) {
              gl.glDisable(GL10.GL_CULL_FACE);
            } else {
              gl.glEnable(GL10.GL_CULL_FACE);
              gl.glCullFace((appearance.material == CullMode.FRONT) ? GL10.GL_FRONT : GL10.GL_BACK);
            }
            // A texture without a GL name yet falls back to the color branch. Opaque white is set
            // first so that, under a modulating texture environment, an earlier flat color does
            // not tint the texture.
            if (appearance.mesh.texture != null && appearance.mesh.texture.isUploaded()) {
              gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
              gl.glEnable(GL10.GL_TEXTURE_2D);
              final Texture texture = appearance.mesh.texture;
              if (texture.glId != -1) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.glId);
              }
            } else if (appearance.mesh.color != null) {
              gl.glColor4f(appearance.mesh.color[0], appearance.mesh.color[1], appearance.mesh.color[2], appearance.mesh.color[3]);
              gl.glDisable(GL10.GL_TEXTURE_2D);
            }
          }
          mesh.draw(gl, mode);
          if (mode == DrawMode.DRAW_NORMAL) {
            if (appearance.visible) {
              gl.glDepthMask(true);
            }
            // Culling is always left disabled after a mesh that enabled it.
            if (appearance.material != CullMode.NONE) {
              gl.glDisable(GL10.GL_CULL_FACE);
            }
            if (appearance.mesh.texture != null && appearance.mesh.texture.isUploaded()) {
              final Texture texture = appearance.mesh.texture;
            } else {
              final float c[] = appearance.mesh.color;
            }
          }
        }
      }
      // Matches the push made for this node above.
      if (transform) {
        gl.glPopMatrix();
      }
    }
  }

  /**
   * Returns copies, so callers cannot change the model's lighting arrays.
   */
  public final float[] getAmbient() {
    return ambient.clone();
  }

  public final float[] getDiffuse() {
    return diffuse.clone();
  }
}
