/*
 * Queues the edge's left face on prim.pendingFaces instead of drawing it. triangulateMesh later
 * sends the whole queue through emitFaces.
 */
package com.jalvinix.cut;

/**
 * An Emitter that queues a single face; the queued faces are emitted
 * together once the whole mesh has been walked.
 */
final class PendingEmitter implements Emitter {

    PendingEmitter() {
    }

    @Override
    public final void emit(PrimitiveSink prim, HalfEdge edge, long count) {
        assert (count == 1);
        prim.pendingFaces = MeshOps.linkFace(edge.leftFace, prim.pendingFaces);
    }
}
