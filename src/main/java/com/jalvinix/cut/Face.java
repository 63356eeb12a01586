/*
 * Data-only mesh face: ring links, one half-edge, a trail link and two flags, with no behaviour.
 */
package com.jalvinix.cut;

/**
 * A face of the mesh, linked in a ring; inside faces are the polygon's interior.
 */
class Face {
    Face next;
    Face prev;
    HalfEdge edge;
    Face trail;
    boolean marked;
    boolean inside;
}
