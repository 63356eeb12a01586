/*
 * Mutable holder of a built tile's geometry; both public lists start null.
 */
package com.renvinor.v;

import java.util.List;

/**
 * Geometry of a built tile, held as two element lists.
 */
public final class RenderedTile {
    /**
     * Raw Lists, so element types are not checked when compiling.
     */
    public List layers;
    public List b;
}
