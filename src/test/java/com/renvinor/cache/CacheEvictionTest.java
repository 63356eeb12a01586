/*
 * Checks how each of the engine's caches chooses what to drop. ByteCache and PersistentCache evict
 * by total byte size, and TileCache by count, reporting its evictions through takeEvictions.
 * BitmapCache uploads textures only when uploadPending is called and deletes an evicted texture
 * two calls later. PersistentCache is also reopened on the same file to show that its index is
 * rebuilt from the rows kept there.
 */
package com.renvinor.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvinor.gl.StubGL10;
import com.renvinor.v.RenderedTile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Eviction rules of the engine's tile caches. */
@RunWith(RobolectricTestRunner.class)
public class CacheEvictionTest {

    @Test
    public void byteCacheKeepsTheNewerBytesOfAKeyAndEvictsTheEldestByTotalSize() {
        ByteCache cache = new ByteCache();
        cache.setMaxSize(10);
        cache.put(5, new byte[3]);
        byte[] newer = { 1, 2, 3 };
        // Replacing key 5 must not count its old three bytes, or the total would already be 12 and
        // exceed the limit of 10.
        cache.put(5, newer);
        cache.put(6, new byte[3]);
        cache.put(7, new byte[3]);
        // 9 bytes held: nothing leaves, and the second put of key 5 is the one kept
        assertSame(newer, cache.get(5));
        assertNotNull(cache.get(6));
        assertNotNull(cache.get(7));
        // Reading key 5 makes it the most recently used, which leaves 6 as the eldest when 8
        // pushes the total over.
        cache.get(5);
        cache.put(8, new byte[3]);
        // 12 bytes: the least recently used entry (6) leaves
        assertNull(cache.get(6));
        assertNotNull(cache.get(5));
        assertNotNull(cache.get(8));
    }

    @Test
    public void tileCacheCountsOnlyTheTilesItEvicts() {
        TileCache cache = new TileCache();
        // Two puts fill the capacity of 2 without evicting anything; the third pushes tile 1 out
        // and is counted once.
        cache.capacity = 2;
        cache.put(1, new RenderedTile());
        cache.put(2, new RenderedTile());
        assertEquals(0, cache.takeEvictions());
        cache.put(3, new RenderedTile());
        assertEquals(1, cache.takeEvictions());
        assertNull(cache.peek(1));
    }

    @Test
    public void persistentCacheDeletesTheOldestRowAndRebuildsItsIndexOnReopen() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "persistent.db");
        PersistentCache cache = new PersistentCache();
        cache.setMaxSize(10);
        cache.setPath(file.getPath());
        cache.put(1, new byte[] { 1, 1, 1, 1 });
        // The sleeps keep the puts apart in time so their age order is unambiguous. Three 4-byte
        // rows make 12 bytes, over the limit of 10, so row 1 goes.
        Thread.sleep(5);
        cache.put(2, new byte[] { 2, 2, 2, 2 });
        Thread.sleep(5);
        cache.put(3, new byte[] { 3, 3, 3, 3 });
        assertFalse(cache.containsKey(1));
        assertNull(cache.get(1));
        assertArrayEquals(new byte[] { 3, 3, 3, 3 }, cache.get(3));

        // Setting the same path again reopens the file; row 1 must stay gone and row 2 must still
        // be readable after the reopen.
        cache.setPath(file.getPath());
        assertFalse(cache.containsKey(1));
        assertTrue(cache.containsKey(2));
        assertArrayEquals(new byte[] { 2, 2, 2, 2 }, cache.get(2));
        cache.close();
    }

    @Test
    public void bitmapCacheDeletesAnEvictedTextureOnlyAfterTwoFramesWithoutUse() {
        StubGL10 gl = new StubGL10();
        BitmapCache cache = new BitmapCache();
        // one 16x16 bitmap (about 1.4 KB) fits, two do not
        cache.setMaxSize(2000);
        cache.put(1, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // A put only queues the bitmap; its texture stays 0 until uploadPending runs with a GL
        // context.
        assertEquals(0, cache.getTexture(1));
        cache.uploadPending(gl.gl);
        int first = cache.getTexture(1);
        assertTrue(first != 0);

        cache.put(2, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        cache.uploadPending(gl.gl);
        // Two uploads after the eviction still keep texture first alive. The third deletes it and
        // getTexture(1) returns 0 again.
        cache.uploadPending(gl.gl);
        assertTrue(gl.textures.contains(first));
        cache.uploadPending(gl.gl);
        assertFalse(gl.textures.contains(first));
        assertEquals(0, cache.getTexture(1));
        assertTrue(cache.getTexture(2) != 0);
    }
}
