/*
 * The screen owns one TrackManager, loads every track into an ArrayAdapter, and after each style
 * save rebuilds the adapter instead of updating a row. Each row's style image carries its Track as
 * a tag, so the single onClick knows which track to edit. editedTrack then holds that track until
 * StyleEditor calls onStyleChanged, which writes the style into it and stores it.
 */
package com.map.mylib.kml;

import android.support.v7.app.AppCompatActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.map.mylib.kml.picker.CheckMarkDrawable;
import com.map.mylib.kml.picker.StyleChangeListener;
import com.map.mylib.kml.picker.StyleEditor;
import com.map.mylib.stempa6;

import ir.at.smap.R;

import org.andnav.osm.util.GeoPoint;

/**
 * Lists the tracks with their line style. A tap on a track opens the map at the track's first
 * point; a tap on its line sample opens the style editor, and the chosen style is saved.
 */
public class TrackListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, StyleChangeListener {

	TrackManager trackManager;
	/**
	 * Set in onClick before the editor opens; onStyleChanged writes into it, so it must not be
	 * null when the editor saves.
	 */
	Track editedTrack;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_list);
		setTitle(R.string.tracks_title);
		trackManager = new TrackManager(this);
		list = (ListView) findViewById(R.id.track_list);
		list.setEmptyView(findViewById(R.id.track_empty));
		list.setOnItemClickListener(this);
		fillList();
	}

	private void fillList() {
		Track[] tracks = trackManager.loadTracks();
		// loadTracks returns null for an empty table; the empty array keeps the adapter valid so
		// the track_empty view shows instead.
		list.setAdapter(new ArrayAdapter<Track>(this, R.layout.track_row, tracks == null ? new Track[0] : tracks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row keeps its old views, so every child is set again below, including
				// the click listener.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.track_row, parent, false);
				Track track = getItem(position);
				((TextView) row.findViewById(R.id.track_name)).setText(track.name);
				((CheckBox) row.findViewById(R.id.track_show)).setChecked(track.show);
				ImageView style = (ImageView) row.findViewById(R.id.track_style);
				// A new drawable is built on each bind from the track's current style, so a saved
				// style shows after fillList.
				style.setImageDrawable(new CheckMarkDrawable(track.color, track.width, track.shadowColor, track.shadowRadius));
				style.setTag(track);
				style.setOnClickListener(TrackListActivity.this);
				return row;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Track track = (Track) parent.getItemAtPosition(position);
		// Only the first point is used, to open stempa6 centred there at zoom 12 through the
		// extras lat, long and zoommm.
		GeoPoint start = trackManager.database.getTrackPoints(track.id).get(0);
		Intent intent = new Intent(this, stempa6.class);
		intent.putExtra("lat", start.latitudeE6);
		intent.putExtra("long", start.longitudeE6);
		intent.putExtra("zoommm", 12);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		editedTrack = (Track) v.getTag();
		new StyleEditor(this, editedTrack, this).show();
	}

	@Override
	public void onStyleChanged(int newColor, int newStrokeWidth, int shadowColor, double shadowRadius) {
		editedTrack.color = newColor;
		editedTrack.width = newStrokeWidth;
		editedTrack.shadowColor = shadowColor;
		editedTrack.shadowRadius = shadowRadius;
		// saveTrack also writes show, which StyleEditor set on this same Track just before calling
		// here.
		trackManager.saveTrack(editedTrack);
		// fillList reloads from the database, so the list shows what was actually stored.
		fillList();
	}
}
