package com.renvinor.render.geometry;

import com.renvinor.nml.VectorElement;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds a VectorElement from raw bytes. release takes the GL handle to free what was created.
 */
public interface TextureFactory {
    public VectorElement createTexture(byte[] data);

    public void release(GL10 gl);
}
