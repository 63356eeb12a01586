/*
 * Wraps the GL10 calls that create a texture from a Bitmap and delete one by id. Both need the GL
 * context to be current on the calling thread.
 */
package com.renvinor.util;

import javax.microedition.khronos.opengles.GL10;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

public final class TextureUtils {

    /** Creates a linear-filtered texture from the bitmap and leaves it bound. */
    public static int createTexture(GL10 gl, Bitmap bitmap) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        // Linear minification samples no mipmaps, so uploading only level 0 below is enough.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    public static void deleteTexture(GL10 gl, int textureId) {
        gl.glDeleteTextures(1, new int[] { textureId }, 0);
    }
}
