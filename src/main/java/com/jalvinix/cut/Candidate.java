/*
 * Holds one measured triangulation choice: how many faces it covers, the half-edge to start from,
 * and the Emitter that will draw them.
 */
package com.jalvinix.cut;

/**
 * Internal class used to remember data of the scheduled mesh work.
 */
final class Candidate {
    long count;
    HalfEdge edge;
    Emitter emitter;

    public Candidate() {
    }

    public Candidate(Emitter emitter) {
        count = 0;
        edge = null;
        this.emitter = emitter;
    }

}
