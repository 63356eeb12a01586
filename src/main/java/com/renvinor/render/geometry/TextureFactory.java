package com.renvinor.render.geometry;

import com.renvinor.nml.MapPosition;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds a MapPosition from raw bytes. release takes the GL handle to free what was created.
 */
public interface TextureFactory {
    public MapPosition createTexture(byte[] data);

    public void release(GL10 gl);
}
