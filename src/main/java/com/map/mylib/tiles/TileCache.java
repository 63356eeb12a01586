/*
 * Least-recently-used store of decoded tile bitmaps keyed by string. Every method locks the
 * instance, so loader threads and the drawing thread can share it. Capacity only grows, and every
 * put trims the oldest entries down to it.
 */
package com.map.mylib.tiles;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;

/** The decoded tiles of a source, the least recently used dropped beyond the capacity. */
public class TileCache {
    /**
     * The access-order flag (true) moves a key to the end on get and put, so iteration starts at
     * the least recently used tile.
     */
    private final LinkedHashMap<String, Bitmap> tiles = new LinkedHashMap<>(64, 0.75f, true);
    private int capacity = 16;

    /** Keeps at least this many tiles (a frame's worth) plus a ring around them. */
    public synchronized void ensureCapacity(int count) {
        // Never shrinks: with capacity 16, a count of 12 raises it to 24, and a later count of 5
        // keeps 24.
        capacity = Math.max(capacity, count * 2);
    }

    public synchronized void cleanup() {
        Iterator<String> i = tiles.keySet().iterator();
        // Removes from the front of the access order until the size fits; e.g. 26 tiles with
        // capacity 24 drops the two oldest.
        while (tiles.size() > capacity && i.hasNext()) {
            i.next();
            i.remove();
        }
    }

    synchronized Bitmap get(String key) {
        return tiles.get(key);
    }

    synchronized void put(String key, Bitmap bitmap) {
        tiles.put(key, bitmap);
        cleanup();
    }

    synchronized void clear() {
        tiles.clear();
    }
}
