/*
 * Turns the inside faces of a mesh into GL primitives sent to a PrimitiveSink. For each unmarked
 * inside face, triangulateMesh measures three fans and three strips starting from the face's
 * edges, keeps the largest, and lets that candidate's Emitter draw it. A lone face is queued and
 * later drawn with the rest as GL_TRIANGLES. Face.marked is shared state: measuring sets it only
 * for the duration of the measurement (linkFace, then clearFlags), while emitters set it
 * permanently. emitBoundaries outlines the inside faces, and hasOrientation checks whether the
 * sink's vertices turn consistently.
 */
package com.jalvinix.cut;

import javax.microedition.khronos.opengles.GL10;

class MeshOps {
    /**
     * The emitters hold no state, so one shared instance of each serves every call.
     */
    private static final Emitter fanEmitter = new FanEmitter();
    private static final Emitter stripEmitter = new StripEmitter();
    private static final Emitter pendingEmitter = new PendingEmitter();

    private MeshOps() {
    }

    /**
     * Calculate the mesh orientation. Without test the normal is accumulated
     * into out; with test the result is 1 or -1 for a consistent orientation,
     * 0 when all cross products vanish and 2 when the signs disagree.
     */
    private static int orientation(PrimitiveSink sink, double[] out, boolean test) {
        // Takes cross products of consecutive spokes from vertex 0, so at least two vertices are
        // required. For the square (0,0,0), (1,0,0), (1,1,0), (0,1,0), both products are (0,0,1),
        // so out becomes (0,0,2) and a test call returns 1.
        VertexEntry[] verts = sink.vertices;
        int count = sink.vertexCount;
        double[] o = new double[3];
        int orientation = 0;
        // Zeroing out makes the first dot product 0, so the first cross product is always added.
        if (!test) out[0] = out[1] = out[2] = 0.0;
        double v0x = verts[1].coords[0] - verts[0].coords[0];
        double v0y = verts[1].coords[1] - verts[0].coords[1];
        double v0z = verts[1].coords[2] - verts[0].coords[2];
        for (int i = 2; i < count; i++) {
            double vix = verts[i].coords[0] - verts[0].coords[0];
            double viy = verts[i].coords[1] - verts[0].coords[1];
            double viz = verts[i].coords[2] - verts[0].coords[2];
            o[0] = (v0y * viz) - (v0z * viy);
            o[1] = (v0z * vix) - (v0x * viz);
            o[2] = (v0x * viy) - (v0y * vix);
            // Shifts the spokes so the next cross product pairs this spoke with the following one.
            v0x = vix; v0y = viy; v0z = viz;
            double orient = (o[0] * out[0]) + (o[1] * out[1]) + (o[2] * out[2]);

            if (!test) {
                // A product that points against the running sum is subtracted, so all products
                // accumulate in one direction.
                if (orient >= 0.0) {
                    out[0] += o[0]; out[1] += o[1]; out[2] += o[2];
                } else {
                    out[0] -= o[0]; out[1] -= o[1]; out[2] -= o[2];
                }
            } else {
                if (orient != 0.0) {
                    int orientFlag = (orient > 0.0 ? 1 : -1);
                    if (orientation == 0) {
                        orientation = orientFlag;
                    } else if (orientFlag != orientation) {
                        orientation = 2;
                        break;
                    }
                }
            }
        }
        return orientation;
    }

    /**
     * Pushes face onto the singly linked trail list and marks it, returning the new head. This
     * serves both the measuring lists and pendingFaces.
     */
    static Face linkFace(Face face, Face list) {
        face.trail = list;
        face.marked = true;
        return face;
    }

    /**
     * The first loop counts unsettled faces forward around pend's origin via originNext. The
     * second loop counts backward via twin.leftNext. The backward end becomes the fan start, so
     * FanEmitter's forward walk covers every counted face. The marks are cleared at the end so
     * measuring leaves no trace.
     */
    private static Candidate measureRing(HalfEdge pend) {
        Candidate cand = new Candidate(fanEmitter);
        Face list = null;

        for (HalfEdge e = pend; !isSettled(e.leftFace); e = e.originNext) {
            list = linkFace(e.leftFace, list);
            ++cand.count;
        }
        for (; !isSettled(pend.twin.leftFace); pend = pend.twin.leftNext) {
            list = linkFace(pend.twin.leftFace, list);
            ++cand.count;
        }
        cand.edge = pend;
        clearFlags(list);
        return cand;
    }

    private static void emitFaces(PrimitiveSink sink, Face fl) {
        int prevEdge = -1;
        sink.begin(GL10.GL_TRIANGLES);
        for (Face f = fl; f != null; f = f.trail) {
            HalfEdge e = f.edge;
            do {
                // When the flag state is on, an edge is flagged true when the face across it is
                // not inside. A flag is sent only when it changes, and prevEdge starting at -1
                // forces the first one.
                if (sink.flagEdges) {
                    int edge = !e.twin.leftFace.inside ? 1 : 0;
                    if (prevEdge != edge) {
                        sink.edgeFlag(edge != 0);
                        prevEdge = edge;
                    }
                }
                sink.vertex(e.origin.data);
                e = e.leftNext;
            } while (e != f.edge);
        }
        sink.end();
    }

    /**
     * Marks are cleared first so that marked means emitted during this walk only.
     */
    public static void triangulateMesh(PrimitiveSink prim, Mesh mesh) {
        Candidate cand = new Candidate();
        Candidate best = new Candidate();

        prim.pendingFaces = null;
        for (Face f = mesh.faceHead.next; f != mesh.faceHead; f = f.next) {
            f.marked = false;
        }
        for (Face face = mesh.faceHead.next; face != mesh.faceHead; face = face.next) {
            if (face.inside && !face.marked) {
                HalfEdge e = face.edge;
                cand.count = 1;
                cand.edge = e;
                cand.emitter = MeshOps.pendingEmitter;

                // With edge flags on, every face stays a single pending face, so all faces reach
                // emitFaces, the only path here that sends edge flags.
                if (prim.flagEdges) {
                    best = cand;
                } else {
                    best = measureRing(e);
                    // A ring ties with the single face and loses to it. Every later candidate must
                    // be strictly larger, so earlier candidates win ties. For example, a ring of 3
                    // and a span of 4 select the span.
                    if (best.count <= cand.count) best = cand;
                    cand = measureRing(e.leftNext);
                    if (cand.count > best.count) best = cand;
                    cand = measureRing(e.originNext.twin);
                    if (cand.count > best.count) best = cand;
                    cand = measureSpan(e);
                    if (cand.count > best.count) best = cand;
                    cand = measureSpan(e.leftNext);
                    if (cand.count > best.count) best = cand;
                    cand = measureSpan(e.originNext.twin);
                    if (cand.count > best.count) best = cand;
                }

                best.emitter.emit(prim, best.edge, best.count);
                // The chosen emitter must have marked the face, either through linkFace or by
                // marking it while drawing.
                assert (face.marked);
            }
        }

        // Queued single faces are drawn together in one GL_TRIANGLES batch after the walk.
        if (prim.pendingFaces != null) {
            emitFaces(prim, prim.pendingFaces);
            prim.pendingFaces = null;
        }
    }

    /**
     * Tests the low bit, which also works for negative values.
     */
    private static boolean isEven(long val) {
        return ((1 & val) == 0);
    }

    /**
     * Faces that are outside or already emitted stop every walk.
     */
    static boolean isSettled(Face face) {
        return (!face.inside) || (face.marked);
    }

    /**
     * Returns true for fewer than three vertices. If the sink's normal is all zero, a normal is
     * computed instead. The result is false only when the signs disagree (2), so fully collinear
     * input gives 0 and returns true.
     */
    public static boolean hasOrientation(PrimitiveSink sink) {
        int dir = 2;
        VertexEntry[] vtx = sink.vertices;
        int count = sink.vertexCount;
        double[] out = new double[3];

        if (sink.vertexCount < 3) return true;

        // Use the primitive's given normal if available, otherwise compute it.
        out[0] = sink.normal[0];
        out[1] = sink.normal[1];
        out[2] = sink.normal[2];
        if (out[0] == 0.0 && out[1] == 0.0 && out[2] == 0.0) {
            orientation(sink, out, false);
        }

        dir = orientation(sink, out, true);
        return dir != 2;
    }

    /**
     * The left walk zigzags across faces from pend and the right walk extends the opposite way,
     * each side taking faces in pairs.
     */
    private static Candidate measureSpan(HalfEdge pend) {
        long rightCount = 0;
        Candidate cand = new Candidate(stripEmitter);
        Face list = null;
        long leftCount = 0;
        HalfEdge left;
        HalfEdge right = pend;

        for (left = pend; !isSettled(left.leftFace); left = left.originNext) {
            list = linkFace(left.leftFace, list);
            ++leftCount;
            left = left.leftNext.twin;
            if (isSettled(left.leftFace)) break;
            list = linkFace(left.leftFace, list);
            ++leftCount;
        }
        for (; !isSettled(right.twin.leftFace); right = right.twin.originNext.twin) {
            list = linkFace(right.twin.leftFace, list);
            ++rightCount;
            right = right.twin.leftNext;
            if (isSettled(right.twin.leftFace)) break;
            list = linkFace(right.twin.leftFace, list);
            ++rightCount;
        }

        cand.count = leftCount + rightCount;

        // The start edge depends on the parity of each side. For example, with leftCount 3 and
        // rightCount 1 both are odd, so one face is dropped: the count becomes 3 and the strip
        // starts at right.originNext.
        if (isEven(leftCount)) {
            cand.edge = left.twin;
        } else if (isEven(rightCount)) {
            cand.edge = right;
        } else {
            --cand.count;
            cand.edge = right.originNext;
        }

        clearFlags(list);
        return cand;
    }

    /**
     * Emits one GL_LINE_LOOP per inside face, regardless of its marked state.
     */
    public static void emitBoundaries(PrimitiveSink prim, Mesh mesh) {
        for (Face face = mesh.faceHead.next; face != mesh.faceHead; face = face.next) {
            if (!face.inside) continue;
            prim.begin(GL10.GL_LINE_LOOP);
            HalfEdge e = face.edge;
            do {
                prim.vertex(e.origin.data);
                e = e.leftNext;
            } while (e != face.edge);
            prim.end();
        }
    }

    /**
     * Unmarks every face on the list. The trail links are left in place.
     */
    private static void clearFlags(Face f) {
        while (f != null) {
            f.marked = false;
            f = f.trail;
        }
    }
}
