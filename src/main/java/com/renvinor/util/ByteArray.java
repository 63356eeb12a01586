/*
 * Collects bytes four at a time in a heap array that grows on demand. It copies a slice into one
 * reused direct buffer in native byte order. size counts the bytes written; capacity tracks the
 * array length after each growth.
 */
package com.renvinor.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Growable byte array that hands out its contents as a direct buffer.
 */
public final class ByteArray {
    private byte[] array = new byte[64];
    public int size;
    public int capacity = 64;
    private ByteBuffer buffer;

    public void setCapacity(int capacity) {
        byte[] grown = new byte[capacity];
        // Only the bytes already written are copied, capped at the new length.
        System.arraycopy(array, 0, grown, 0, Math.min(size, capacity));
        array = grown;
        this.capacity = capacity;
    }

    public void add(byte a, byte b, byte c, byte d) {
        if (size + 4 > capacity) {
            // Growth at least doubles the capacity: at size 62 and capacity 64, the next add needs
            // 66 and gets 128.
            setCapacity(Math.max(size + 4, capacity * 2));
        }
        array[size++] = a;
        array[size++] = b;
        array[size++] = c;
        array[size++] = d;
    }

    /** Returns count bytes from offset as a direct buffer positioned at 0. */
    public ByteBuffer getBuffer(int offset, int count) {
        // The direct buffer is kept between calls and replaced only when count exceeds it, so each
        // call overwrites what an earlier returned buffer held.
        if (buffer == null || buffer.capacity() < count) {
            buffer = ByteBuffer.allocateDirect(Math.max(count, capacity)).order(ByteOrder.nativeOrder());
        }
        buffer.clear();
        buffer.put(array, offset, count);
        // Only the position is reset; the limit stays at the buffer's capacity, so callers must
        // read exactly count bytes.
        buffer.position(0);
        return buffer;
    }
}
