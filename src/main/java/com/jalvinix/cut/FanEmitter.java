/*
 * Draws a run of unsettled faces around one vertex as a single triangle fan. It begins with the
 * edge's two endpoints, then adds one vertex per face while stepping by originNext, marking each
 * face so later walks treat it as settled.
 */
package com.jalvinix.cut;

import javax.microedition.khronos.opengles.GL10;

/**
 * The ring Emitter generates triangle-fan primitives around the origin
 * of the start edge.
 */
final class FanEmitter implements Emitter {

    FanEmitter() {
    }

    @Override
    public final void emit(PrimitiveSink prim, HalfEdge edge, long count) {
        prim.begin(GL10.GL_TRIANGLE_FAN);
        prim.vertex(edge.origin.data);
        prim.vertex(edge.twin.origin.data);

        while (!MeshOps.isSettled(edge.leftFace)) {
            // Mark this face as visited.
            edge.leftFace.marked = true;
            --count;

            // Move to the next face around the origin.
            edge = edge.originNext;
            prim.vertex(edge.twin.origin.data);
        }

        // The count comes from measureRing, so the walk must cover exactly the faces that were
        // measured.
        assert (count == 0);
        prim.end();
    }
}
