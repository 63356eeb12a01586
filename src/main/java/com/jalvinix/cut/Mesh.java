/*
 * Data-only holder of the face ring's sentinel, with no operations.
 */
package com.jalvinix.cut;

/**
 * The half-edge mesh: faceHead is the sentinel of its face ring.
 */
class Mesh {
    Face faceHead;
}
