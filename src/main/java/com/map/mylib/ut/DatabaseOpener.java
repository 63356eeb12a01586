/*
 * Opens the SQLite file at a path, creating the file and the tiles table when they are absent, and
 * turns SQLite failures into a MapErrorException that names the path.
 */
package com.map.mylib.ut;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ir.at.smap.R;

/** Opens (or makes) an offline tile file; its table is described at TileSource. */
public class DatabaseOpener {
    public SQLiteDatabase open(String path) throws MapErrorException {
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
            // IF NOT EXISTS leaves an existing file's rows in place, so reopening keeps the
            // downloaded tiles.
            db.execSQL("CREATE TABLE IF NOT EXISTS tiles (x INTEGER, y INTEGER, z INTEGER, s INTEGER,"
                    + " image BLOB, PRIMARY KEY (x, y, z, s))");
            return db;
        } catch (SQLiteException e) {
            throw new MapErrorException(R.string.error_tilefile, path);
        }
    }
}
