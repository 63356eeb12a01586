/*
 * The intent's MapName, ZoomLevel, Latitude and Longitude set up the map, with a SelectionOverlay
 * on top. The zoom check boxes and the select, reset and download buttons get listener objects
 * built with this activity. Each change to the options recomputes the tile count through
 * DownloaderService.getTileCount, the same count the service reports. startDownload hands one set
 * of zooms and region to both the service and DownloaderActivity, then closes this screen.
 */
package com.map.mylib.offline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.map.mylib.mcs.DownloaderService;
import com.map.mylib.tiles.TileSource;
import com.map.mylib.view.MapView;

import ir.at.mapm.DownloadActivity2;
import ir.at.smap.R;

import java.util.ArrayList;

import org.andnav.osm.util.GeoPoint;

/**
 * Map with a selection rectangle, a name and zoom options; downloads the selected area through
 * the download service and shows its progress in DownloaderActivity.
 */
public class AreaSelectorActivity extends Activity {
	MapView mapView;
	SelectionOverlay selectionOverlay;
	TileSource tileSource;
	CheckBox[] zoomBoxes;
	TextView infoText;
	Dialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mc_area_selector);

		mapView = (MapView) findViewById(R.id.map);
		try {
			// A failed open leaves tileSource null, and the view is then given null; onDestroy
			// releases only a non-null source.
			tileSource = new TileSource(this, getIntent().getStringExtra("MapName"));
		} catch (Exception e) {
		}
		mapView.setTileSource(tileSource);
		// Missing extras default to zoom 0 and the point 0,0.
		mapView.getController().setZoom(getIntent().getIntExtra("ZoomLevel", 0));
		mapView.getController().setCenter(new GeoPoint(getIntent().getIntExtra("Latitude", 0),
				getIntent().getIntExtra("Longitude", 0)));

		selectionOverlay = new SelectionOverlay();
		selectionOverlay.selectionPaint.setColor(Color.BLUE);
		selectionOverlay.selectionPaint.setStyle(Paint.Style.STROKE);
		selectionOverlay.selectionPaint.setStrokeWidth(3);
		mapView.getOverlays().add(selectionOverlay);
		mapView.setMoveListener(new AreaMapEventListener(this, (byte) 0));

		infoText = (TextView) findViewById(R.id.info);
		zoomBoxes = new CheckBox[] { (CheckBox) findViewById(R.id.zoom0),
				(CheckBox) findViewById(R.id.zoom1), (CheckBox) findViewById(R.id.zoom2),
				(CheckBox) findViewById(R.id.zoom3) };
		for (CheckBox box : zoomBoxes)
			box.setOnCheckedChangeListener(new CheckedChangeListener(this));
		findViewById(R.id.select).setOnClickListener(new StartSelectionClickListener(this));
		findViewById(R.id.reset).setOnClickListener(new ActionClickListener(this));
		findViewById(R.id.download).setOnClickListener(new ConfirmClickListener(this));
		refreshMapInfo();
	}

	@Override
	protected void onDestroy() {
		if (tileSource != null)
			tileSource.release();
		super.onDestroy();
	}

	/** True when connected or connecting. */
	static boolean isNetworkAvailable(Context context) {
		return DownloadActivity2.isNetworkAvailable(context);
	}

	/** The zoom options are the map's zoom and the three below it. */
	void refreshMapInfo() {
		for (int i = 0; i < zoomBoxes.length; i++)
			zoomBoxes[i].setText("" + (mapView.getZoomLevel() + i + 1));
		updateOptions();
	}

	/**
	 * Checked box i stands for current zoom + i: at zoom 10 with boxes 0 and 2 checked the result
	 * is {10, 12}, in ascending order.
	 */
	int[] getZooms() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < zoomBoxes.length; i++)
			if (zoomBoxes[i].isChecked())
				list.add(mapView.getZoomLevel() + i);
		int[] zooms = new int[list.size()];
		for (int i = 0; i < zooms.length; i++)
			zooms[i] = list.get(i);
		return zooms;
	}

	/**
	 * The selection as north, west, south, east (microdegrees), whichever way it was drawn, so the
	 * region's centre lies inside it.
	 */
	int[] getRegion() {
		int[] c = selectionOverlay.getCornerCoords();
		// Corner values 0,1 are one point's lat,lon and 2,3 the other's; corners (35600000,
		// 51400000) and (35700000, 51300000) give {35700000, 51300000, 35600000, 51400000}.
		return new int[] { Math.max(c[0], c[2]), Math.min(c[1], c[3]), Math.min(c[0], c[2]),
				Math.max(c[1], c[3]) };
	}

	/** Shows the number of tiles of the checked zooms. */
	void updateOptions() {
		// With no zoom checked the count is 0.
		infoText.setText(getString(R.string.area_tiles) + ": "
				+ DownloaderService.getTileCount(getRegion(), getZooms()));
	}

	/** Places the selection around the view again. */
	void performAction() {
		// Both corners are zeroed in place and only the tile view is invalidated, so the overlay
		// redraws.
		selectionOverlay.corners[0].setCoordsE6(0, 0);
		selectionOverlay.corners[1].setCoordsE6(0, 0);
		mapView.getTileView().invalidate();
	}

	/** Asks before downloading; the dialog's button checks the name first. */
	void confirm() {
		// Refreshes infoText first because its text is copied into the dialog message.
		updateOptions();
		confirmDialog = new Dialog(this);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.mc_area_confirm);
		((TextView) confirmDialog.findViewById(R.id.txt1)).setText(getString(R.string.download)
				+ " " + ((EditText) findViewById(R.id.name)).getText() + "\n" + infoText.getText());
		confirmDialog.findViewById(R.id.btnsend).setOnClickListener(
				new ValidateNameClickListener(this));
		confirmDialog.findViewById(R.id.btnexit).setOnClickListener(
				new DismissDialogClickListener(this, confirmDialog));
		confirmDialog.show();
	}

	/** Starts the download service for the selection and shows its progress. */
	void startDownload() {
		int[] zooms = getZooms();
		int[] region = getRegion();
		String name = ((EditText) findViewById(R.id.name)).getText().toString();
		String mapId = getIntent().getStringExtra("MapName");

		// setPackage limits the action to this app and makes the intent explicit, as startService
		// needs on newer Android.
		Intent i = new Intent(getString(R.string.drdrdr)).setPackage(getPackageName());
		i.putExtra("ZOOM", zooms);
		i.putExtra("COORD", region);
		i.putExtra("MAPID", mapId);
		i.putExtra("ZOOMCUR", mapView.getZoomLevel());
		i.putExtra("overwritefile", false);
		i.putExtra("overwritetiles", true);
		i.putExtra("online_cache", false);
		// The name goes under both keys; the service reads Mymapname first and OFFLINEMAPNAME only
		// when it is absent.
		i.putExtra("OFFLINEMAPNAME", name);
		i.putExtra("Mymapname", name);
		startService(i);

		Intent d = new Intent(this, DownloaderActivity.class);
		d.putExtra("MAPID", mapId);
		d.putExtra("ZoomLevel", mapView.getZoomLevel());
		// The centre is the mean of north and south, and of west and east; E6 latitudes are at
		// most 90000000, so the sums stay within int range.
		d.putExtra("Latitude", (region[0] + region[2]) / 2);
		d.putExtra("Longitude", (region[1] + region[3]) / 2);
		d.putExtra("ZOOM", zooms);
		// ErrorClickListener later restarts the service from this very intent, so it carries the
		// extras the service needs.
		d.putExtra("COORD", region);
		d.putExtra("OFFLINEMAPNAME", name);
		startActivity(d);
		// confirmDialog is null when startDownload runs without confirm having been called.
		if (confirmDialog != null)
			confirmDialog.dismiss();
		finish();
	}
}
