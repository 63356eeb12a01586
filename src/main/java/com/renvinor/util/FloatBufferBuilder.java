/*
 * Accumulates floats in a public heap array, either two to four at a time or all at once through
 * setData. It copies a slice into one reused direct FloatBuffer in native order. size counts
 * floats, not vertices: addVertex and addTexCoord only append three or two values, and the caller
 * must keep any interleaving consistent.
 */
package com.renvinor.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Growable float array that hands out its contents as direct native-order buffers.
 */
public final class FloatBufferBuilder {
    public float[] array = new float[64];
    public int size;
    private FloatBuffer buffer;

    public void clear() {
        // The array is kept, so a refilled builder reuses its memory.
        size = 0;
    }

    public void ensureCapacity(int capacity) {
        if (array.length < capacity) {
            // The new length is the larger of the need and double the old length: from 64, a need
            // of 66 gives 128 and a need of 300 gives 300.
            float[] grown = new float[Math.max(capacity, array.length * 2)];
            System.arraycopy(array, 0, grown, 0, size);
            array = grown;
        }
    }

    public void add(float a, float b) {
        ensureCapacity(size + 2);
        array[size++] = a;
        array[size++] = b;
    }

    public void add(float a, float b, float c) {
        ensureCapacity(size + 3);
        array[size++] = a;
        array[size++] = b;
        array[size++] = c;
    }

    public void add(float a, float b, float c, float d) {
        ensureCapacity(size + 4);
        array[size++] = a;
        array[size++] = b;
        array[size++] = c;
        array[size++] = d;
    }

    public void addVertex(float x, float y, float z) {
        add(x, y, z);
    }

    public void addTexCoord(float u, float v) {
        add(u, v);
    }

    /** Copies the first count floats of data. */
    public void setData(float[] data, int count) {
        // ensureCapacity copies the old contents first, and the next line then overwrites them.
        ensureCapacity(count);
        System.arraycopy(data, 0, array, 0, count);
        size = count;
    }

    /** Returns count floats from offset as a direct buffer positioned at 0. */
    public FloatBuffer getBuffer(int offset, int count) {
        if (buffer == null || buffer.capacity() < count) {
            // Sized in bytes, four per float, and at least as large as the current array. The
            // buffer is kept while it can hold count, so a returned buffer is overwritten by the
            // next call.
            buffer = ByteBuffer.allocateDirect(Math.max(count, array.length) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        buffer.clear();
        buffer.put(array, offset, count);
        buffer.position(0);
        return buffer;
    }
}
