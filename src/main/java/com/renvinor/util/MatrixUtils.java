/*
 * Double-precision 4x4 helpers in column-major order; convert and copyAsFloats move values index
 * by index with no reordering. Each setter overwrites its target instead of multiplying into it.
 * Callers combine matrices with multiplyMM, apply them with multiplyMV or projectVertex, and undo
 * them with invert.
 */
package com.renvinor.util;

/**
 * 4x4 matrix helpers on doubles, column-major like android.opengl.Matrix (translation in 12-14).
 */
public final class MatrixUtils {

    public static void identity(double[] m) {
        for (int i = 0; i < 16; i++) {
            // i % 5 == 0 holds for 0, 5, 10 and 15, which is the diagonal.
            m[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }
    }

    /** Sets m to a translation matrix. */
    public static void translate(double[] m, double x, double y, double z) {
        // Overwrites m instead of adding a translation to what it held.
        identity(m);
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    /** Sets m to a rotation of angle degrees around the axis (x, y, z). */
    public static void setRotate(double[] m, double x, double y, double z, double angle) {
        double a = Math.toRadians(angle);
        double len = Math.sqrt(x * x + y * y + z * z);
        // The axis is normalised unless it is already unit length or zero. A zero axis leaves
        // cos(angle) on the 3x3 diagonal and zeros around it.
        if (len != 1.0 && len != 0.0) {
            x /= len;
            y /= len;
            z /= len;
        }
        double s = Math.sin(a), c = Math.cos(a), nc = 1.0 - c;
        identity(m);
        // Axis (0, 0, 1) at 90 degrees gives s = 1 and c = 0, so m[1] = 1 and m[4] = -1: the x
        // axis is turned onto y.
        m[0] = x * x * nc + c;
        m[1] = y * x * nc + z * s;
        m[2] = x * z * nc - y * s;
        m[4] = x * y * nc - z * s;
        m[5] = y * y * nc + c;
        m[6] = y * z * nc + x * s;
        m[8] = x * z * nc + y * s;
        m[9] = y * z * nc - x * s;
        m[10] = z * z * nc + c;
    }

    /** result = lhs * rhs; result must not alias the inputs. */
    public static void multiplyMM(double[] result, double[] lhs, int lhsOffset, double[] rhs) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double sum = 0.0;
                for (int k = 0; k < 4; k++) {
                    // Row j of lhs times column i of rhs gives row j, column i of the result.
                    // lhsOffset applies only to lhs; rhs and result start at index 0.
                    sum += lhs[lhsOffset + k * 4 + j] * rhs[i * 4 + k];
                }
                result[i * 4 + j] = sum;
            }
        }
    }

    /** result = m * v for a 4-vector; result may overlap v. */
    public static void multiplyMV(double[] result, int resultOffset, double[] m, int mOffset, double[] v, int vOffset) {
        double x = v[vOffset], y = v[vOffset + 1], z = v[vOffset + 2], w = v[vOffset + 3];
        for (int j = 0; j < 4; j++) {
            // m is read by columns: m[mOffset + j] is column 0, and w scales the translation
            // column.
            result[resultOffset + j] = m[mOffset + j] * x + m[mOffset + 4 + j] * y + m[mOffset + 8 + j] * z + m[mOffset + 12 + j] * w;
        }
    }

    /** out = m * (v[off], v[off+1], v[off+2], 1). */
    public static void projectVertex(float[] out, double[] m, float[] v, int offset) {
        // w is taken as 1, and out keeps the clip-space w without dividing by it. Each value is
        // narrowed to float.
        double x = v[offset], y = v[offset + 1], z = v[offset + 2];
        for (int j = 0; j < 4; j++) {
            out[j] = (float) (m[j] * x + m[4 + j] * y + m[8 + j] * z + m[12 + j]);
        }
    }

    /** Inverts m into result at resultOffset; false when m is singular. */
    public static boolean invert(double[] result, int resultOffset, double[] m) {
        double[] inv = new double[16];
        // Each inv entry is a signed 3x3 cofactor placed so that inv becomes the adjugate of m.
        inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
        inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
        inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
        inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
        inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
        inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
        inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
        inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
        inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
        inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
        inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
        inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
        inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
        inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
        inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
        inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
        // The determinant expands along m[0] to m[3] using cofactors already in inv. Only an exact
        // zero is refused, so a nearly singular matrix still returns very large entries.
        double det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
        if (det == 0.0) {
            return false;
        }
        // Every cofactor is ready before result is written, so result may be m itself. On failure,
        // result is left untouched.
        for (int i = 0; i < 16; i++) {
            result[resultOffset + i] = inv[i] / det;
        }
        return true;
    }

    public static void copy(double[] dst, double[] src) {
        // Always copies sixteen values; the overload below writes them starting at offset in dst.
        System.arraycopy(src, 0, dst, 0, 16);
    }

    public static void copy(double[] dst, int offset, double[] src) {
        System.arraycopy(src, 0, dst, offset, 16);
    }

    public static void convert(double[] dst, int offset, float[] src) {
        for (int i = 0; i < 16; i++) {
            // Widening float to double is exact; copyAsFloats narrows back and may round.
            dst[offset + i] = src[i];
        }
    }

    public static void copyAsFloats(float[] dst, double[] src) {
        for (int i = 0; i < 16; i++) {
            dst[i] = (float) src[i];
        }
    }
}
