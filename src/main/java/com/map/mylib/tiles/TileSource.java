/*
 * Provides the tiles of one map. A constructor picks the map's entry, opens the offline file for
 * the offline map and starts a two-thread loader; the other constructors then probe for tiles and
 * may build a second source for the overlay layer. getTile checks the cache, then the in-progress
 * table, then hands the load to the loader, which reads the file, falls back to the server, writes
 * fetched tiles back into the file, decodes them into the cache and signals the handler. release
 * ends the loader and closes the file, and does the same for the overlay source.
 */
package com.map.mylib.tiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.map.mylib.ut.AppUtils;
import com.map.mylib.ut.DatabaseOpener;
import com.map.mylib.ut.MapErrorException;
import com.map.mylib.ut.NamedThreadFactory;

import ir.at.smap.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The tiles of one map. Online maps fetch PNG tiles over HTTP from the URL template of the
 * setting R.string.tile_url (map id, zoom, x, y). The offline map (R.string.my_map_id_takro) keeps
 * its tiles in the SQLite file AppUtils.getFolder(my_map_cash)/id+app_fol_namesql, opened through
 * ut.DatabaseOpener, in the table
 * tiles(x INTEGER, y INTEGER, z INTEGER, s INTEGER, image BLOB, PRIMARY KEY (x, y, z, s)):
 * x the column, y the row, z the zoom level (0 = one tile for the world), s always 0, image the
 * PNG bytes. It fetches the tiles its file lacks from its online origin and keeps them there.
 * getTile never blocks: it starts a load and posts message 0 to the handler when the tile is in.
 * fetchTile and putTile are the one-tile steps a download of a region repeats.
 */
public class TileSource {
    /** Map id -> {title, type (1 map, 2 satellite), overlay id shown with it or null}. */
    private static final Map<String, String[]> MAPS = new HashMap<>();

    static {
        MAPS.put("mapnik", new String[] {"OpenStreetMap", "1", null});
        MAPS.put("googlemap", new String[] {"Google", "1", null});
        MAPS.put("yandextraffic", new String[] {"Traffic", "1", null});
    }

    public String name;
    public String title;
    public int type;
    public int projection = 1;
    public int maxZoom = 18;
    /** Coordinate offset of the map's tiles, in degrees. */
    public double latitude;
    public double longitude;
    private final String url;
    private SQLiteDatabase db;
    private TileSource overlaySource;
    private String defaultOverlay;
    private Handler handler;
    private boolean dirty;
    private final TileCache cache = new TileCache();
    private final Map<String, Long> loading = new HashMap<>();
    private final ExecutorService loader;

    public TileSource(Context context, String mapId) throws MapErrorException {
        String offlineId = context.getString(R.string.my_map_id_takro);
        // Only the offline map id gets an entry built here, with its localized title and the
        // traffic overlay as default; every other id must be a key of MAPS.
        String[] map = mapId != null && mapId.equals(offlineId)
                ? new String[] {context.getString(R.string.offline_map), "1", "yandextraffic"}
                : MAPS.get(mapId);
        if (map == null) {
            // An unknown id fails here, before any file or thread is opened.
            throw new MapErrorException(R.string.error_nomap, mapId);
        }
        name = mapId;
        title = map[0];
        type = Integer.parseInt(map[1]);
        defaultOverlay = map[2];
        url = context.getString(R.string.tile_url);
        // Only the offline map has a file; for every other map db stays null and tiles come from
        // the server alone.
        if (mapId.equals(offlineId)) {
            db = new DatabaseOpener().open(AppUtils.getFolder(context, context.getString(R.string.my_map_cash))
                    .getAbsolutePath() + "/" + mapId + context.getString(R.string.app_fol_namesql));
        }
        // Two loader threads, so at most two tiles load at once; NamedThreadFactory makes them
        // daemon threads named TileSource.<id>-1 and -2.
        loader = Executors.newFixedThreadPool(2, new NamedThreadFactory("TileSource." + mapId));
    }

    /** The map with the given overlay ("" for none); fails when the map has nothing to show. */
    public TileSource(Context context, String mapId, String overlayId) throws MapErrorException {
        this(context, mapId);
        // Checked before the overlay source is built, so a failed check leaves no overlay behind.
        checkTiles();
        if (overlayId != null && overlayId.length() > 0) {
            // Built with the two-argument constructor, so the overlay gets no probe and no overlay
            // of its own.
            overlaySource = new TileSource(context, overlayId);
        }
    }

    /** The map with its own overlay layer when withOverlay; fails when it has nothing to show. */
    public TileSource(Context context, String mapId, boolean withOverlay) throws MapErrorException {
        this(context, mapId);
        checkTiles();
        if (withOverlay && defaultOverlay != null) {
            overlaySource = new TileSource(context, defaultOverlay);
        }
    }

    /** A map has tiles to show when its file holds some or its tile server answers. */
    private void checkTiles() throws MapErrorException {
        // A file with at least one row is enough; an empty file falls through to the server probe.
        if (db != null && DatabaseUtils.queryNumEntries(db, "tiles") > 0) {
            return;
        }
        try {
            // Fetches the world tile (zoom 0, x 0, y 0) on the loader and waits at most 10 s; a
            // timeout, an HTTP error or an interruption all land in the catch.
            loader.submit(() -> fetchTile(0, 0, 0)).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Shuts down the loader and closes the file before throwing, because the caller never
            // receives this instance.
            release();
            throw new MapErrorException(R.string.error_tileserver,
                    String.format(Locale.US, url, name, 0, 0, 0));
        }
    }

    public static int getTileCount(int zoom) {
        // Tiles per side at a zoom level; e.g. zoom 3 gives 8, so 64 tiles cover the world.
        return 1 << zoom;
    }

    public int getTileSize() {
        return 256;
    }

    public TileSource getOverlaySource() {
        return overlaySource;
    }

    /** The id of the overlay shown with this map, "" for none. */
    public String getOverlayId() {
        return overlaySource == null ? "" : overlaySource.name;
    }

    public TileCache getTileCache() {
        return cache;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Drops the decoded tiles, so each is read again. */
    public void refresh() {
        cache.clear();
    }

    /** The tile if it is in; otherwise starts loading it (a failed one again after 2 s) and gives null. */
    public Bitmap getTile(final int x, final int y, final int zoom) {
        // A key such as "3/5/2" for zoom 3, x 5, y 2; the cache and the loading table share it.
        final String key = zoom + "/" + x + "/" + y;
        Bitmap bitmap = cache.get(key);
        synchronized (loading) {
            Long since = loading.get(key);
            // Returns without loading when the tile is cached, the source is released, or a load
            // of this key started under 2 s ago; e.g. a load started at 1000 ms blocks a call at
            // 2500 ms but not one at 3100 ms.
            if (bitmap != null || loader.isShutdown()
                    || since != null && System.currentTimeMillis() - since < 2000) {
                return bitmap;
            }
            // Marked while the lock is still held, so two callers cannot both start the same tile.
            loading.put(key, System.currentTimeMillis());
        }
        loader.execute(() -> {
            try {
                // The offline file is tried first; only a miss goes to the server, and the fetched
                // tile is written into the file so the next read finds it.
                byte[] png = db == null ? null : readTile(x, y, zoom);
                if (png == null) {
                    png = fetchTile(x, y, zoom);
                    if (db != null) {
                        putTile(x, y, zoom, png);
                    }
                }
                // A decode that yields null leaves the key in loading, so it is retried after 2 s
                // like a failure.
                Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
                if (b != null) {
                    cache.put(key, b);
                    synchronized (loading) {
                        loading.remove(key);
                    }
                    dirty = true;
                    // One pending message covers every tile finished before it is handled, so a
                    // burst of loads causes a single redraw.
                    if (handler != null && !handler.hasMessages(0)) {
                        handler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e) {
                // stays in loading with its time, so it is tried again later
            }
        });
        return null;
    }

    /** Fetches one tile's PNG from the map's tile server. */
    public byte[] fetchTile(int x, int y, int zoom) throws IOException {
        // The template receives map id, zoom, x and y in that order; Locale.US keeps the digits
        // ASCII whatever the device locale.
        HttpURLConnection c = (HttpURLConnection) new URL(String.format(Locale.US, url, name, zoom, x, y))
                .openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        try {
            // Any status other than 200 becomes an IOException, so an error page is never stored
            // or decoded as a tile.
            if (c.getResponseCode() != 200) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; the whole body is
            // buffered in memory.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            c.disconnect();
        }
    }

    /** One tile's PNG from the offline file, null when it is not there. */
    public byte[] readTile(int x, int y, int zoom) {
        Cursor c = db.rawQuery("SELECT image FROM tiles WHERE x = ? AND y = ? AND z = ? AND s = 0",
                new String[] {"" + x, "" + y, "" + zoom});
        try {
            // The primary key on (x, y, z, s) means at most one row matches.
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    /** Stores one tile's PNG in the offline file. */
    public void putTile(int x, int y, int zoom, byte[] png) {
        ContentValues v = new ContentValues();
        v.put("x", x);
        v.put("y", y);
        v.put("z", zoom);
        v.put("s", 0);
        v.put("image", png);
        // CONFLICT_REPLACE overwrites a row with the same x, y, zoom and s, so storing a tile
        // twice keeps the newer PNG.
        db.insertWithOnConflict("tiles", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stops loading and closes the offline file; the tiles already in stay drawable. */
    public void release() {
        // shutdownNow interrupts running loads, and getTile starts no new ones because it checks
        // isShutdown.
        loader.shutdownNow();
        if (overlaySource != null) {
            overlaySource.release();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
