/*
 * Builds six normalised clip planes from a projection and a model-view matrix, then clips segments
 * against them. The constructor multiplies the two matrices in double precision and forms each
 * plane from rows of the product. clipSegment only reads the planes.
 */
package com.renvinor.util;

/**
 * The six clip planes of a view, in world coordinates. A point is inside when
 * a*x + b*y + c*z + d > 0 for every plane.
 */
public final class Frustum {
    public final double[][] planes = new double[6][4];

    /** Builds the planes from a column-major projection and model-view matrix. */
    public Frustum(float[] projection, double[] modelview) {
        double[] p = new double[16];
        MatrixUtils.convert(p, 0, projection);
        double[] m = new double[16];
        MatrixUtils.multiplyMM(m, p, 0, modelview);
        for (int i = 0; i < 6; i++) {
            // Plane i combines the fourth row with row i / 2, added for even i and subtracted for
            // odd i: x for 0 and 1, y for 2 and 3, z for 4 and 5. In column-major storage, row r
            // of column j sits at j * 4 + r.
            int row = i / 2;
            double sign = (i % 2 == 0) ? 1.0 : -1.0;
            double len = 0.0;
            for (int j = 0; j < 4; j++) {
                planes[i][j] = m[j * 4 + 3] + sign * m[j * 4 + row];
                if (j < 3) {
                    len += planes[i][j] * planes[i][j];
                }
            }
            len = Math.sqrt(len);
            // Dividing by the length of (a, b, c) turns the plane value into a distance in world
            // units, so clipSegment can add a plain margin. A zero-length normal is left unscaled
            // rather than becoming NaN.
            if (len > 0.0) {
                for (int j = 0; j < 4; j++) {
                    planes[i][j] /= len;
                }
            }
        }
    }

    /**
     * Clips the segment start-end to the frustum widened by margin, rewriting both points in
     * place. Returns false when nothing of it is inside.
     */
    public boolean clipSegment(double[] start, double[] end, float margin) {
        double t0 = 0.0, t1 = 1.0;
        for (int i = 0; i < 6; i++) {
            double[] pl = planes[i];
            double d0 = pl[0] * start[0] + pl[1] * start[1] + pl[2] * start[2] + pl[3] + margin;
            double d1 = pl[0] * end[0] + pl[1] * end[1] + pl[2] * end[2] + pl[3] + margin;
            if (d0 <= 0.0 && d1 <= 0.0) {
                return false;
            }
            if (d0 < 0.0) {
                // The crossing lies at t = d0 / (d0 - d1). With d0 = -2 and d1 = 6, t is 0.25, and
                // the part before it is cut from start.
                t0 = Math.max(t0, d0 / (d0 - d1));
            } else if (d1 < 0.0) {
                t1 = Math.min(t1, d0 / (d0 - d1));
            }
        }
        // When t0 exceeds t1, the inside parts of different planes don't overlap, so no piece of
        // the segment is inside all six.
        if (t0 > t1) {
            return false;
        }
        double x = end[0] - start[0], y = end[1] - start[1], z = end[2] - start[2];
        // start is overwritten before end is computed, so its old values are kept here.
        double sx = start[0], sy = start[1], sz = start[2];
        start[0] = sx + x * t0;
        start[1] = sy + y * t0;
        start[2] = sz + z * t0;
        end[0] = sx + x * t1;
        end[1] = sy + y * t1;
        end[2] = sz + z * t1;
        return true;
    }
}
