/*
 * Data-only vertex: three coordinates plus an opaque caller object.
 */
package com.jalvinix.cut;

/**
 * A vertex: its coordinates and the caller's data handed back on output.
 */
class VertexEntry {
    double[] coords = new double[3];
    Object data;
}
