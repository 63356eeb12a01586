/*
 * Back-reference to a VectorTileLayer, held by that layer while attached.
 */
package com.renvinor.vectorlayers;

public final class TileLayerRef {
    final VectorTileLayer layer;

    protected TileLayerRef(VectorTileLayer layer) { this.layer = layer; }
}
