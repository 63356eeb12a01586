/*
 * Opens tracks.db at version 1 through SQLiteOpenHelper, which calls onCreate only when the file
 * does not exist yet; onCreate builds both tables and copies SAMPLES into them. A point belongs to
 * its track only through trackid, the id returned by that track's insert. Point order is insertion
 * order, read back by rowid. onUpgrade is empty, so raising the version leaves existing tables and
 * rows as they are.
 */
package com.map.mylib.kml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;

/**
 * The track database: table tracks (name and line style) and table points (E6 coordinates of
 * each track, in order). A new database gets a few sample tracks in Tehran.
 */
public class TrackDatabase extends SQLiteOpenHelper {

	// name, color, width, shadow color, shadow radius, shown, then lat/lon E6 pairs.
	private static final Object[][] SAMPLES = {
			{ "Azadi - Enghelab", 0xFFE00000, 6, 0xFF000000, 2.0, 1,
					new int[] { 35699773, 51337781, 35701200, 51356000, 35700500, 51374000, 35700900, 51391200 } },
			{ "Navab", 0xFF0000E0, 8, 0xFF000000, 0.0, 1,
					new int[] { 35720000, 51375000, 35700000, 51376500, 35680000, 51378000 } },
			{ "Jenah", 0xFF00A000, 6, 0xFF000000, 0.0, 0,
					new int[] { 35715000, 51345000, 35700000, 51347500, 35685000, 51350000 } } };

	public TrackDatabase(Context context) {
		super(context, "tracks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tracks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, color INTEGER, width INTEGER, shadowcolor INTEGER, shadowradius REAL, show INTEGER)");
		db.execSQL("CREATE TABLE points (trackid INTEGER, lat INTEGER, lon INTEGER)");
		// Entries 0 to 5 of each sample go to tracks and entry 6 is a flat lat,lon array in E6;
		// the casts must match these boxed types or onCreate throws ClassCastException.
		for (Object[] s : SAMPLES) {
			ContentValues v = new ContentValues();
			v.put("name", (String) s[0]);
			v.put("color", (Integer) s[1]);
			v.put("width", (Integer) s[2]);
			v.put("shadowcolor", (Integer) s[3]);
			v.put("shadowradius", (Double) s[4]);
			v.put("show", (Integer) s[5]);
			long id = db.insert("tracks", null, v);
			int[] p = (int[]) s[6];
			// Steps two at a time: for the six-value Navab array, i takes 0, 2 and 4, giving three
			// point rows, the first at 35720000, 51375000.
			for (int i = 0; i < p.length; i += 2) {
				db.execSQL("INSERT INTO points (trackid, lat, lon) VALUES (?, ?, ?)", new Object[] { id, p[i], p[i + 1] });
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The points of a track, in the order they were recorded. */
	public List<GeoPoint> getTrackPoints(int id) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		// ORDER BY rowid gives points in insertion order; an unknown id gives an empty list, never
		// null.
		Cursor c = getReadableDatabase().rawQuery("SELECT lat, lon FROM points WHERE trackid = ? ORDER BY rowid", new String[] { String.valueOf(id) });
		while (c.moveToNext()) {
			points.add(new GeoPoint(c.getInt(0), c.getInt(1)));
		}
		c.close();
		return points;
	}
}
