/*
 * Wraps one TrackDatabase, public as database so callers can read points directly, and converts
 * between rows of tracks and Track objects in both directions.
 */
package com.map.mylib.kml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Reads and saves tracks in the track database.
 */
public class TrackManager {

	public final TrackDatabase database;

	public TrackManager(Context context) {
		database = new TrackDatabase(context);
	}

	/** All tracks, shown and hidden, or null when there are none. */
	public Track[] loadTracks() {
		Cursor c = database.getReadableDatabase().rawQuery("SELECT id, name, color, width, shadowcolor, shadowradius, show FROM tracks ORDER BY id", null);
		// The cursor's row count sizes the array, and rows fill it in id order.
		Track[] tracks = new Track[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			tracks[i] = new Track();
			tracks[i].id = c.getInt(0);
			tracks[i].name = c.getString(1);
			tracks[i].color = c.getInt(2);
			tracks[i].width = c.getInt(3);
			tracks[i].shadowColor = c.getInt(4);
			tracks[i].shadowRadius = c.getDouble(5);
			tracks[i].show = c.getInt(6) == 1;
		}
		c.close();
		// An empty table gives null rather than a zero-length array, which TrackListActivity
		// replaces with an empty one.
		return tracks.length == 0 ? null : tracks;
	}

	/** Saves a track's style and visibility. */
	public void saveTrack(Track track) {
		ContentValues v = new ContentValues();
		v.put("color", track.color);
		v.put("width", track.width);
		v.put("shadowcolor", track.shadowColor);
		v.put("shadowradius", track.shadowRadius);
		v.put("show", track.show ? 1 : 0);
		// name is not written; an id with no matching row updates nothing and raises no error.
		database.getWritableDatabase().update("tracks", v, "id = ?", new String[] { String.valueOf(track.id) });
	}
}
