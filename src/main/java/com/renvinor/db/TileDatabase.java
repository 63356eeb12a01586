/*
 * Opens or creates the SQLite file at a path and ensures the cache table exists, so callers can
 * use db right away.
 */
package com.renvinor.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The SQLite file of the persistent tile cache: one row per tile in table persistent_cache.
 */
public final class TileDatabase {
    public final SQLiteDatabase db;

    public TileDatabase(String path) {
        this.db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // IF NOT EXISTS keeps the rows of an existing file; tileId is the primary key, so each id
        // has at most one row.
        this.db.execSQL("CREATE TABLE IF NOT EXISTS persistent_cache (tileId INTEGER PRIMARY KEY, compressed BLOB, time INTEGER)");
    }
}
