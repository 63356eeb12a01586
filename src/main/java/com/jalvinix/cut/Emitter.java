package com.jalvinix.cut;

/**
 * An interface which represents a mesh face triangulation method.
 */
interface Emitter {

    /**
     * A function to emit mesh primitives according to the chosen
     * triangulation strategy.
     */
    void emit(PrimitiveSink prim, HalfEdge edge, long count);
}
