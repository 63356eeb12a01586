/*
 * Fills fixed-size arrays for a Mesh. The constructor counts set each array's length once, and
 * each add method writes at its own cursor. Writing past a count throws
 * ArrayIndexOutOfBoundsException. build hands over the arrays themselves, so unfilled slots stay 0
 * and later adds still change the built mesh.
 */
package com.renvinor.util;

public final class MeshBuilder {
    private final double[] positions;
    private final float[] normals;
    private final float[] texCoords;
    private final short[] indices;
    private int positionCount, normalCount, texCoordCount, indexCount;

    MeshBuilder(int vertices, int texCoords, int normals, int triangles) {
        this.positions = new double[vertices * 3];
        this.texCoords = new float[texCoords * 2];
        this.normals = new float[normals * 3];
        this.indices = new short[triangles * 3];
    }

    public void addVertex(double x, double y, double z) {
        positions[positionCount++] = x;
        positions[positionCount++] = y;
        positions[positionCount++] = z;
    }

    public void addNormal(double x, double y, double z) {
        normals[normalCount++] = (float) x;
        normals[normalCount++] = (float) y;
        normals[normalCount++] = (float) z;
    }

    public void addTexCoord(float u, float v) {
        texCoords[texCoordCount++] = u;
        texCoords[texCoordCount++] = v;
    }

    public void addTriangle(int a, int b, int c) {
        // Indices are narrowed to short, keeping only the low 16 bits, so vertex numbers above
        // 32767 come out negative.
        indices[indexCount++] = (short) a;
        indices[indexCount++] = (short) b;
        indices[indexCount++] = (short) c;
    }

    public Mesh build() {
        return new Mesh(positions, normals, texCoords, indices);
    }
}
