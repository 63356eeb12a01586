package com.renvinor.render.geometry;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Keeps the double positions and the float normals next to the GL buffers (texture coordinates
 * and indices) built for the same key. Indices are 16-bit shorts.
 */
public final class GeometryBuffers {
    public final CacheKey key;
    public final double[] positions;
    public final float[] normals;
    public final FloatBuffer texCoords;
    public final ShortBuffer indexBuffer;

    public GeometryBuffers(CacheKey key, double[] positions, float[] normals, FloatBuffer texCoords, ShortBuffer indexBuffer) {
        this.key = key;
        this.positions = positions;
        this.normals = normals;
        this.texCoords = texCoords;
        this.indexBuffer = indexBuffer;
    }
}
