/*
 * Subclasses supply begin, vertex, end and edgeFlag; the fields hold shared output state: pending
 * faces, an edge-flag switch, a vertex array with its count, and a three-component normal.
 */
package com.jalvinix.cut;

/**
 * Output side of the tessellator: receives the primitives MeshOps emits.
 */
abstract class PrimitiveSink {
    Face pendingFaces;
    boolean flagEdges;
    VertexEntry[] vertices;
    int vertexCount;
    double[] normal = new double[3];

    abstract void begin(int type);

    abstract void vertex(Object data);

    abstract void end();

    abstract void edgeFlag(boolean boundary);
}
