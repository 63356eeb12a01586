package com.renvinor.render.geometry;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Keeps the double positions and float texture coordinates next to the GL buffers built for the
 * same key. Indices are 16-bit shorts.
 */
public final class GeometryBuffers {
    public final CacheKey key;
    public final double[] positions;
    public final float[] texCoords;
    public final FloatBuffer vertexBuffer;
    public final ShortBuffer indexBuffer;

    public GeometryBuffers(CacheKey key, double[] positions, float[] texCoords, FloatBuffer vertexBuffer, ShortBuffer indexBuffer) {
        this.key = key;
        this.positions = positions;
        this.texCoords = texCoords;
        this.vertexBuffer = vertexBuffer;
        this.indexBuffer = indexBuffer;
    }
}
