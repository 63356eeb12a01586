/*
 * Holds client-side vertex arrays for one mesh and draws them with glDrawArrays. draw enables each
 * GL array that is present and disables each one that is absent, so array state left by a previous
 * mesh is always overwritten. Colors come from the normal color buffer, or, in vertex-id mode,
 * from the id color buffer.
 */
package com.renvinor.render;

import com.renvinor.graphics.DrawMode;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class VertexBuffers {

  private FloatBuffer vertices;
  private FloatBuffer normals;
  private FloatBuffer texCoords;
  private ByteBuffer colors;
  private ByteBuffer colorIds;
  /**
   * Vertex counts of consecutive runs drawn one after another from the same arrays.
   */
  private int counts[];
  private int mode;
  String name;

  public final synchronized void draw(final GL10 gl, final DrawMode drawMode) {
    // Without counts, nothing is drawn and no client state is touched.
    if (counts == null) {
      return;
    }
    if (vertices != null) {
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
    } else {
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
    if (normals != null) {
      gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
      gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
    } else {
      gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    }
    if (texCoords != null) {
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
    } else {
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
    if ((drawMode == DrawMode.DRAW_NORMAL) && (colors != null)) {
      gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
      gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colors);
    } else if ((drawMode == DrawMode.DRAW_VERTEX_IDS) && (colorIds != null)) {
      gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
      gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorIds);
    } else {
      gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
    // offset is the sum of the earlier runs. Each run is cut into batches of at most 65535
    // vertices, so a run of 70000 draws 65535 vertices and then 4465 more starting at
    // offset+65535.
    for (int i = 0, offset = 0; i < counts.length; offset += counts[i], i++) {
      for (int j = 0; j < counts[i]; ) {
        int count = Math.min(0xffff, counts[i] - j);
        gl.glDrawArrays(mode, offset + j, count);
        j += count;
      }
    }
  }
}
