/*
 * Data-only directed edge holding its links, its origin vertex and its left face; no behaviour.
 */
package com.jalvinix.cut;

/**
 * One directed edge of the tessellator's half-edge mesh.
 */
class HalfEdge {
    HalfEdge next;
    HalfEdge twin;
    HalfEdge originNext;
    HalfEdge leftNext;
    VertexEntry origin;
    Face leftFace;
}
