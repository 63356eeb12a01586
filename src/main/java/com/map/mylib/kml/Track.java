/*
 * Mutable record filled by TrackManager.loadTracks; show is true only when the stored column
 * equals 1.
 */
package com.map.mylib.kml;

/**
 * One row of the track database: a track's name and line style.
 */
public class Track {
	public int id;
	public String name;
	public int color;
	public int width;
	public int shadowColor;
	public double shadowRadius;
	public boolean show;
}
