/*
 * Shared numeric constants for building tile keys and for scaling the projections.
 */
package com.renvinor.util;

public final class Constants {
    /** Key offset unit of a layer's tiles; larger than the quadtree node ids of zooms 0 to 23. */
    public static final long KEY_UNIT = 1L << 48;
    /** Screen-to-ground resolution factor of the projections. */
    public static final float RESOLUTION_SCALE = 1.0f;
}
