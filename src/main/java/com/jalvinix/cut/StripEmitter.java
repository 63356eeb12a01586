/*
 * Draws a span of unsettled faces as one triangle strip. It starts with the edge's two endpoints,
 * then adds two vertices per pair of faces, zigzagging via leftNext.twin and originNext and
 * marking each face so it is never emitted twice.
 */
package com.jalvinix.cut;

import javax.microedition.khronos.opengles.GL10;

/**
 * The StripEmitter generates triangle-strip primitives along a span of faces.
 */
final class StripEmitter implements Emitter {

    StripEmitter() {
    }

    @Override
    public final void emit(PrimitiveSink prim, HalfEdge edge, long count) {
        prim.begin(GL10.GL_TRIANGLE_STRIP);
        prim.vertex(edge.origin.data);
        prim.vertex(edge.twin.origin.data);

        while (!MeshOps.isSettled(edge.leftFace)) {
            // Mark this face as visited.
            edge.leftFace.marked = true;
            --count;

            // Emit the next two points of the span.
            HalfEdge next = edge.leftNext.twin;
            prim.vertex(next.origin.data);
            // A span with an odd face count ends here, after the single vertex for its last face.
            if (MeshOps.isSettled(next.leftFace)) break;

            next.leftFace.marked = true;
            --count;

            edge = next.originNext;
            prim.vertex(edge.twin.origin.data);
        }

        assert (count == 0);
        prim.end();
    }
}
