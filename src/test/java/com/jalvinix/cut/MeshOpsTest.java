/*
 * Tests for MeshOps. The first test wires a two-triangle mesh by hand: each half-edge gets its
 * origin, left face, twin and next edge, and the faces form a ring through a head face. It then
 * checks the exact call stream that triangulateMesh sends to a recording sink when edge flags are
 * on. The second test fills a sink's vertex array from x,y pairs and checks hasOrientation on a
 * convex polygon and on a polygon that folds over.
 */
package com.jalvinix.cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** With boundary flags on, faces come out as triangles with the edge flag of each edge. */
public class MeshOpsTest {
    /**
     * Every sink call appends here in call order, so the expected list shows begin type, edge
     * flags, vertex data and end interleaved as they were sent.
     */
    private final List<Object> out = new ArrayList<Object>();

    private static VertexEntry vertex(String name) {
        VertexEntry v = new VertexEntry();
        v.data = name;
        return v;
    }

    /** A triangle face over the three vertices; twins start on the outside face. */
    private static Face triangle(Face outside, HalfEdge[] edges, VertexEntry... vs) {
        Face face = new Face();
        face.inside = true;
        // The first loop must create all three edges before the second loop links them, because
        // edge i points at edge i+1, which would not exist yet.
        for (int i = 0; i < 3; i++) {
            edges[i] = new HalfEdge();
            edges[i].origin = vs[i];
            edges[i].leftFace = face;
            // Each twin is a fresh half-edge lying on the outside face, so every edge starts out
            // as a boundary edge; the test later swaps in a real twin for the shared diagonal.
            edges[i].twin = new HalfEdge();
            edges[i].twin.leftFace = outside;
        }
        // This links the edges into the cycle 0→1→2→0; (i + 1) % 3 wraps edge 2 back to edge 0.
        for (int i = 0; i < 3; i++) {
            edges[i].leftNext = edges[(i + 1) % 3];
        }
        // The face starts at edges[0], so its first origin is the first vertex passed in.
        face.edge = edges[0];
        return face;
    }

    @Test
    public void sharedDiagonalIsFlaggedAsInnerEdge() {
        VertexEntry a = vertex("A"), b = vertex("B"), c = vertex("C"), d = vertex("D");
        Face head = new Face();
        HalfEdge[] abc = new HalfEdge[3], acd = new HalfEdge[3];
        Face first = triangle(head, abc, a, b, c);
        Face second = triangle(head, acd, a, c, d);
        // the diagonal C-A of the first face is A-C of the second
        abc[2].twin = acd[0];
        // The twin link is set both ways, so the diagonal counts as inner whichever face it is
        // reached from.
        acd[0].twin = abc[2];
        // head, first and second form a closed ring, and head.next leads to the first real face.
        head.next = first;
        first.next = second;
        second.next = head;
        Mesh mesh = new Mesh();
        mesh.faceHead = head;
        PrimitiveSink sink = new PrimitiveSink() {
            void begin(int type) { out.add("begin" + type); }
            void vertex(Object data) { out.add(data); }
            void end() { out.add("end"); }
            void edgeFlag(boolean boundary) { out.add(boundary); }
        };
        sink.flagEdges = true;

        // Trace of the expected stream: the second face comes out first. A→C has a twin on an
        // inside face, so flag false, then A. C→D is a boundary edge, so flag true, then C. D→A
        // stays boundary, so D is sent with no new flag. Then the first face: A→B and B→C are
        // boundary, so A and B go out with no flag. C→A is the diagonal, so flag false, then C.
        MeshOps.triangulateMesh(sink, mesh);

        // pending faces come out last-linked first; a flag is sent when the edge kind changes
        assertEquals(Arrays.asList("begin4", false, "A", true, "C", "D", "A", "B", false, "C", "end"), out);
    }

    private static PrimitiveSink fan(double... xy) {
        PrimitiveSink sink = new PrimitiveSink() {
            void begin(int type) { }
            void vertex(Object data) { }
            void end() { }
            void edgeFlag(boolean boundary) { }
        };
        // The pairs become vertices with z fixed at 0. An odd-length input drops its last number,
        // because of the integer division.
        sink.vertexCount = xy.length / 2;
        sink.vertices = new VertexEntry[sink.vertexCount];
        for (int i = 0; i < sink.vertexCount; i++) {
            sink.vertices[i] = vertex(null);
            sink.vertices[i].coords = new double[] { xy[2 * i], xy[2 * i + 1], 0 };
        }
        return sink;
    }

    @Test
    public void aConsistentlyWoundPolygonHasAnOrientation() {
        // For the square, the fan triangles from (0,0) give cross products +1 and +1. For the
        // second polygon, (2,0)×(2,1) = +2 but (2,1)×(3,-1) = −5.
        assertTrue(MeshOps.hasOrientation(fan(0, 0, 1, 0, 1, 1, 0, 1)));
        // the fan from the first vertex turns one way, then the other
        assertFalse(MeshOps.hasOrientation(fan(0, 0, 2, 0, 2, 1, 3, -1)));
    }
}
