/*
 * Immutable holder of the arrays a MeshBuilder filled. The package-private constructor makes
 * newBuilder and its builder the way to create one, and the arrays are stored as given.
 */
package com.renvinor.util;

/**
 * Triangle mesh: positions and normals as x, y, z triples, texture coordinates as u, v pairs.
 */
public final class Mesh {
    public final double[] positions;
    public final float[] normals;
    public final float[] texCoords;
    public final short[] indices;

    Mesh(double[] positions, float[] normals, float[] texCoords, short[] indices) {
        this.positions = positions;
        this.normals = normals;
        this.texCoords = texCoords;
        this.indices = indices;
    }

    public static MeshBuilder newBuilder(int vertices, int texCoords, int normals, int triangles) {
        return new MeshBuilder(vertices, texCoords, normals, triangles);
    }
}
