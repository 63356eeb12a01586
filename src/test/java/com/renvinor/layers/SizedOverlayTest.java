/*
 * Builds two RasterLayers over one HttpTileSource and requires their keyOffset values to differ,
 * so each layer gets its own offset even when the source is shared.
 */
package com.renvinor.layers;

import static org.junit.Assert.assertNotEquals;

import com.renvinor.datasources.HttpTileSource;
import com.renvinor.projections.WebMercatorProjection;
import com.renvinor.rasterlayers.RasterLayer;

import org.junit.Test;

/** The tiles of two sized overlays are cached under different keys. */
public class SizedOverlayTest {

    @Test
    public void everyOverlayHasItsOwnKeyOffset() {
        HttpTileSource source = new HttpTileSource(new WebMercatorProjection(), "http://127.0.0.1:8701/{zoom}/{x}/{y}.png");
        assertNotEquals(new RasterLayer(source).keyOffset, new RasterLayer(source).keyOffset);
    }
}
