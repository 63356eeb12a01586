/*
 * Value key that pairs an id and a QuadTreeNode with an x/y offset and a scale, for hash-based
 * lookups. Two keys are equal only when all five fields match, and the two-argument constructor
 * fills offset 0, 0 and scale 1, so it equals a five-argument key built with those values.
 */
package com.renvinor.render.geometry;

public final class CacheKey {
    public final long id;
    public final QuadTreeNode node;
    public final float offsetX;
    public final float offsetY;
    public final float scale;

    public CacheKey(long id, QuadTreeNode node) {
        this.id = id;
        this.node = node;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.scale = 1.0f;
    }

    public CacheKey(long id, QuadTreeNode node, float offsetX, float offsetY, float scale) {
        this.id = id;
        this.node = node;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
    }

    @Override
    public final boolean equals(Object object) {
        boolean equal;
        if (object == null || this.getClass() != object.getClass()) {
            equal = false;
        } else {
            CacheKey cacheKey = (CacheKey)object;
            // node must not be null, because equals and hashCode both dereference it.
            equal = this.id == cacheKey.id && this.node.equals(cacheKey.node) && this.offsetX == cacheKey.offsetX && this.offsetY == cacheKey.offsetY && this.scale == cacheKey.scale;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Mixes the low 32 bits of id with the node hash and the raw float bits; e.g. id 2^32 + 5
        // contributes 5.
        return (int)this.id + this.node.hashCode() * 3 + Float.floatToIntBits(this.offsetX) * 5 + Float.floatToIntBits(this.offsetY) * 7 + Float.floatToIntBits(this.scale) * 11;
    }
}
