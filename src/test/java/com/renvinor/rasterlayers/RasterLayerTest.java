/*
 * Follows raster tiles from an HTTP tile source through loading, decoding and caching to drawing,
 * against the servers that StubServers starts. The first test runs a whole MapView and renderer on
 * StubGL10, then checks that every textured tile also sits in the byte and persistent caches. The
 * second drives FadingTextureRenderer by hand. The third builds a quad-tree node outside the tile
 * grid, so a failed load leaves nothing cached and is queued again. Each test makes its own
 * MapContext, so loading sets and caches are never shared between tests.
 */
package com.renvinor.rasterlayers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renvinor.MapView;
import com.renvinor.datasources.HttpTileSource;
import com.renvinor.geom.Bounds;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.gl.StubGL10;
import com.renvinor.log.Logger;
import com.renvinor.projections.WebMercatorProjection;
import com.renvinor.render.overlay.FadingTextureRenderer;
import com.renvinor.render.geometry.GeometryBuffers;
import com.renvinor.render.geometry.QuadTreeNode;
import com.renvinor.renderer.MapRenderer;

import ir.at.smap.R;
import ir.at.smap.StubServers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** A raster layer on an HTTP tile source pointed at the tile server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterLayerTest {

    /**
     * Turns the printf-style template from R.string.tile_url into the source's own placeholders.
     * The map id is fixed to mapnik, and %2$d, %3$d and %4$d become {zoom}, {x} and {y}.
     */
    private RasterLayer layer(Context context) {
        // the stand-in's address is the setting R.string.tile_url (map id, zoom, x, y)
        String url = context.getString(R.string.tile_url).replace("%1$s", "mapnik").replace("%2$d", "{zoom}")
                .replace("%3$d", "{x}").replace("%4$d", "{y}");
        return new RasterLayer(new HttpTileSource(new WebMercatorProjection(), url));
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), for the key to leave the loading
     * set, then fails if it is still there.
     */
    private static void awaitLoaded(MapContext map, long key) throws InterruptedException {
        for (int i = 0; i < 100 && map.loadingTiles.contains(key); i++) {
            Thread.sleep(50);
        }
        assertFalse(map.loadingTiles.contains(key));
    }

    @Test
    public void fetchesDecodesAndCachesTilesThatTheRendererThenDraws() throws Exception {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        MapView mapView = new MapView(context);
        MapContext map = new MapContext();
        mapView.setComponents(map);
        // The persistent cache writes to a database file in the app's cache directory; the
        // byte-for-byte comparison below reads it back.
        map.cache.setPath(new File(context.getCacheDir(), "raster.db").getPath());
        RasterLayer layer = layer(context);
        // the persistent cache takes a layer's tiles while it is selected
        layer.selected = true;
        mapView.getLayers().setBaseOverlay(layer);
        mapView.setZoom(3);

        MapRenderer renderer = map.engine.renderer;
        StubGL10 gl = new StubGL10();
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 480, 800);
        // Draws frames for up to ten seconds until StubGL10 counts a draw call. The main looper is
        // idled between frames so that work posted to it runs before the next frame.
        for (int i = 0; i < 100 && gl.drawCalls == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            renderer.onDrawFrame(gl.gl);
        }
        assertTrue(gl.drawCalls > 0);

        // every tile handed to the renderer came from the server into the memory, persistent and
        // texture caches under the layer's key
        List tiles = layer.tiles;
        assertFalse(tiles.isEmpty());
        int drawn = 0;
        for (Object tile : tiles) {
            // One long, the id of the tile's geometry key, is used to look the tile up in every
            // cache.
            long key = ((GeometryBuffers) tile).key.id;
            // Tiles with no texture yet are skipped. Every uploaded tile must have equal bytes in
            // the memory and persistent caches and a texture id that StubGL10 created.
            if (map.bitmapCache.getTexture(key) != 0) {
                drawn++;
                assertNotNull(map.byteCache.get(key));
                assertArrayEquals(map.byteCache.get(key), map.cache.get(key));
                assertTrue(gl.textures.contains(map.bitmapCache.getTexture(key)));
            }
        }
        // At least one tile must have been drawn; otherwise the loop above would have checked
        // nothing.
        assertTrue(drawn > 0);
    }

    @Test
    public void aNewTileSetAsksForFramesUntilItHasFadedIn() {
        MapContext map = new MapContext();
        map.view.zoomEnabled = true;
        RasterLayer layer = layer(RuntimeEnvironment.getApplication());
        FadingTextureRenderer fading = new FadingTextureRenderer(layer, null, map.bitmapCache, map.view);
        GL10 gl = new StubGL10().gl;
        // the first tile set shows at once, the second fades in over ten frames
        for (int set = 0; set < 2; set++) {
            layer.tiles = new ArrayList();
            // Each new tile list goes with an increment of updateCounter, so every setup in this
            // loop sees a fresh tile set.
            layer.updateCounter.incrementAndGet();
            fading.setup(gl);
        }
        assertTrue(fading.isActive());
        // Ten more setups, one per frame, complete the fade-in, after which the renderer no longer
        // asks for frames.
        for (int i = 0; i < 10; i++) {
            fading.setup(gl);
        }
        assertFalse(fading.isActive());
    }

    @Test
    public void aTileTheServerCannotGiveIsNotCachedAndIsAskedForAgainOnTheNextPass() throws Exception {
        StubServers.start();
        Context context = RuntimeEnvironment.getApplication();
        MapView mapView = new MapView(context);
        MapContext map = new MapContext();
        mapView.setComponents(map);
        RasterLayer layer = layer(context);
        mapView.getLayers().setBaseOverlay(layer);
        // column 5 does not exist at zoom 0: the server answers 404
        QuadTreeNode node = new QuadTreeNode(null, new MapPos(0, 0), new Bounds(-1, 1, 1, -1), 5, 0, 0);
        node.topLeft = new QuadTreeNode(null, node, 0);
        node.topRight = new QuadTreeNode(null, node, 1);
        node.bottomRight = new QuadTreeNode(null, node, 2);
        node.bottomLeft = new QuadTreeNode(null, node, 3);
        // In the loading set and the caches, the tile's key is the node id offset by the layer's
        // keyOffset.
        long key = layer.keyOffset + node.id;
        List keys = new ArrayList();
        // Logging is switched on for every level so that the failure message reaches ShadowLog.
        Logger.enableAll();

        // collectTiles returns true and queues exactly one key, this node's, for loading.
        assertTrue(layer.collectTiles(node, keys));
        assertEquals(1, keys.size());
        awaitLoaded(map, key);
        boolean refused = false;
        // The failure shows only in the log under the 3dLib tag, so every entry is scanned for the
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("3dLib")) {
            refused |= item.msg.contains("failed to load tile");
        }
        assertTrue(refused);
        // Uploading whatever is pending still yields texture 0 and no bytes: a failed tile is
        // stored in no cache.
        map.bitmapCache.uploadPending(new StubGL10().gl);
        assertEquals(0, map.bitmapCache.getTexture(key));
        assertNull(map.byteCache.get(key));

        // with the single loader busy, the next pass leaves the tile queued again
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        // A task at priority Integer.MAX_VALUE takes the loader and blocks on the gate. Waiting on
        // running makes sure it holds the loader before the next pass.
        map.loaderPool.enqueue(new Runnable() {
            public void run() {
                running.countDown();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                }
            }
        }, Integer.MAX_VALUE, null);
        running.await();
        // Because the first load stored nothing, this pass asks for the tile again, and it stays
        // in the loading set behind the blocked task.
        layer.collectTiles(node, keys);
        assertTrue(map.loadingTiles.contains(key));
        // Opening the gate frees the loader, which then runs the queued request until the key
        // leaves the loading set.
        gate.countDown();
        awaitLoaded(map, key);
    }
}
