package com.renvinor.v;

import java.util.List;

/**
 * Geometry of a built tile, held as two element lists.
 */
public final class a_2 {
    /**
     * Raw Lists, so element types are not checked when compiling.
     */
    public List a;
    public List b;
}
