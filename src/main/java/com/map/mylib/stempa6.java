/*
 * A map screen built as an Android Activity. onCreate builds the map view with a locate button, a
 * zoom label and a text banner, and restores the last centre. onResume picks a tile source and an
 * optional overlay layer, attaches them to the map, restores the zoom, keeps the screen on and
 * centres on a target passed in the intent extras. onPause saves the map state to two preference
 * stores and releases the tile source, overlay, wake lock and sensor listener. The lifecycle
 * methods share tileSource, overlayLayer, targetOverlay and zoomLabel. addOverlays needs zoomLabel
 * and targetOverlay, so onCreate must create both before calling it.
 */
package com.map.mylib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.map.mylib.tiles.TileSource;
import com.map.mylib.traffic.InfoOverlay;
import com.map.mylib.traffic.LocationOverlay;
import com.map.mylib.traffic.TileOverlay;
import com.map.mylib.ut.AppUtils;
import com.map.mylib.ut.MapErrorException;
import com.map.mylib.ut.NamedThreadFactory;
import com.map.mylib.view.MapView;
import com.map.mylib.view.Overlay;

import ir.at.smap.HideViewListener;
import ir.at.smap.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.util.TypeConverter;

/**
 * Fields are package-private and the static helpers take the activity as an argument, so other
 * classes in the package can read the last fix, change follow mode or recentre the map.
 */
public class stempa6 extends Activity {
	
	
	MapView mapView;
	/**
	 * Released and set to null in onPause and onDestroy, then rebuilt on each onResume, with a
	 * fallback to "mapnik" when building fails.
	 */
	private TileSource tileSource;

	private ImageView locateButton;
	private SensorManager sensorManager;
	private PowerManager.WakeLock wakeLock;

	private boolean gpsFastUpdate;
	/**
	 * Registered on the map in onCreate and removed in onDestroy.
	 */
	private MoveListener2 moveListener = new MoveListener2(this);
	/**
	 * Created on the first onResume; until then addOverlays skips it.
	 */
	private InfoOverlay bottomPanel;
	/**
	 * Exists only while the current tile source has an overlay source; onResume reuses it across
	 * resumes and releases it when no overlay source is found.
	 */
	private TileOverlay overlayLayer = null;
	private boolean showOverlay = false;
	private boolean northUp;
	/**
	 * Loaded from a resource at the start of onResume and reset to null at its end, so it has a
	 * value only during that call.
	 */
	private String mapId = null;
	private String overlayId = "";
	/**
	 * Restored from the activity preferences and saved in onPause; disableAutoFollow clears it.
	 */
	boolean autoFollow = true;
	private String gpsStatusText = "";
	/**
	 * Single worker thread; shut down in onDestroy.
	 */
	private ExecutorService searchExecutor = Executors
			.newSingleThreadExecutor(new NamedThreadFactory(
					"MainActivity.Search"));
	public com.github.johnpersano.supertoasts.SuperToast toast = null;
	
   LocationOverlay targetOverlay;
   TextView zoomLabel;
	Location lastLocation = null;
	boolean gpsFixed = false;
	boolean hasLocation = false;

	/**
	 * Cleared after the first centring from intent extras, so a later resume with the same extras
	 * sets the target again without moving or zooming the map.
	 */
	boolean initialCenter = true;

	/**
	 * Unregistered in onPause.
	 */
	private final SensorEventListener sensorListener = new OrientationListener(this);
	

	
	/**
	 * Each add is guarded by a contains check, so calling this several times, as onResume does,
	 * never adds an overlay twice. The label shows the zero-based zoom plus one, for example level
	 * 5 shows "6".
	 */
	private void addOverlays() {

		if (bottomPanel != null && !mapView.getOverlays().contains(bottomPanel))
			mapView.getOverlays().add(bottomPanel);

		if (!mapView.getOverlays().contains(targetOverlay))
			mapView.getOverlays().add(targetOverlay);
		
		zoomLabel.setText(""+(mapView.getZoomLevel()+1));
	

	}

	/**
	 * Keeps one message box per error id: a box already found under that id is reused and only its
	 * description changes, so repeating an error does not stack boxes.
	 */
	private void showErrorMessage(MapErrorException ex) {
		LinearLayout layout = (LinearLayout) findViewById(ex.getErrorId());
		if (layout == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated with attachToRoot false so the layout params come from message_list, then
			// added explicitly on the next line.
			layout = (LinearLayout) inflater.inflate(
					R.layout.mc_error_message_box,
					(ViewGroup) findViewById(R.id.message_list), false);
			((ViewGroup) findViewById(R.id.message_list)).addView(layout);
			// Giving the box the error id lets findViewById find it on the next call with the same
			// error.
			layout.setId(ex.getErrorId());

			layout.setVisibility(View.VISIBLE);

			layout.findViewById(R.id.message).setOnClickListener(
					new DescrToggleListener(this));

			// The button carries the error id as its tag so its listener can tell which box it
			// hides.
			layout.findViewById(R.id.btn).setTag(ex.getErrorId());
			layout.findViewById(R.id.btn).setOnClickListener(
					new HideViewListener(this));
		}
		((TextView) layout.findViewById(R.id.descr)).setText(ex
				.getDescription(this));

	}

	final void updateStatusText() {
		try {
			TextView view = (TextView) findViewById(R.id.left_text);
			if (view != null) {
				String attribution = "";
			
				// The " / overlay title" suffix is added only when the source type is not 2 and an
				// overlay source exists.
				if (mapView.getTileSource() != null
						&& mapView.getTileSource().type != 2
						&& mapView.getTileSource().getOverlaySource() != null)
					attribution = " / "
							+ mapView.getTileSource().getOverlaySource().title;
				String text = (mapView.getTileSource() == null ? "" : mapView.getTileSource().title) + attribution;
				view.setText(text);
			}
			view = (TextView) findViewById(R.id.gps_text);
			if (view != null) {
				view.setText(gpsStatusText);
			}
			view = (TextView) findViewById(R.id.right_text);
			if (view != null) {
				double level = mapView.getZoomLevelScaled();
				// Beyond the source's maximum the level is capped with a plus sign, for example
				// maxZoom 17 at scaled level 18.3 shows "18+". Otherwise the level is rounded and
				// one is added, so 11.6 shows "13".
				if (mapView.getTileSource() != null && level > mapView.getTileSource().maxZoom)
					view.setText((mapView.getTileSource().maxZoom + 1) + "+");
				else

					view.setText("" + (Math.round(level) + 1));
			}
		} catch (Exception e) {
		}
		zoomLabel.setText(""+(mapView.getZoomLevel()+1));
	}

	static void disableAutoFollow(stempa6 activity) {
		activity.autoFollow = false;
	}

	// Centres the map on the newest last known fix and warns when GPS is off.
	static void showLastKnownLocation(stempa6 activity) {
		LocationManager lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLoc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		String message = "";
		// The network fix is kept unless it is missing or the GPS fix is newer. For example, GPS
		// time 1000 and network time 2000 keeps the network fix. When only the network fix exists,
		// this block is skipped and that fix is kept.
		if (gpsLoc != null || loc == null) {
			if (gpsLoc != null && loc == null)
				loc = gpsLoc;
			else if (gpsLoc == null && loc == null)
				loc = null;
			else if (gpsLoc.getTime() > loc.getTime())
				loc = gpsLoc;
		}
		// A warning is chosen only when GPS is disabled. It says GPS is off if the network
		// provider works; otherwise it reports either no location at all or a fallback to the last
		// known fix.
		if (!gpsEnabled) {
			if (networkEnabled)
				message = activity.getString(R.string.message_gpsdisabled);
			else if (loc == null)
				message = activity
						.getString(R.string.message_locationunavailable);
			else
				message = activity
						.getString(R.string.message_lastknownlocation);
		}
		if (message.length() > 0) {
			com.github.johnpersano.supertoasts.SuperToast messageToast = new com.github.johnpersano.supertoasts.SuperToast(
					activity);
			messageToast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FLYIN);
			messageToast.setDuration(3500);
			messageToast.setBackground(com.github.johnpersano.supertoasts.SuperToast.Background.RED);
			messageToast.setIcon(android.R.drawable.ic_dialog_alert,
					com.github.johnpersano.supertoasts.SuperToast.IconPosition.LEFT);
			messageToast.setTextSize(20);
			messageToast.setText(" " + message);
			messageToast.show();
		}
		// When a fix was found, it is recorded as lastLocation, the map is centred on it and the
		// target overlay moves to it.
		if (loc != null) {
			activity.lastLocation = loc;
			activity.mapView.getController().setCenter(TypeConverter.locationToGeoPoint(loc));
			activity.targetOverlay.setLocation(loc);
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mc_main);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
	
	
		
		RelativeLayout mapArea =(RelativeLayout) findViewById(R.id.map_area);
		RelativeLayout rightbar =(RelativeLayout) findViewById(R.id.right_area);
		// Stored as a string preference and parsed. A value of 2 puts the locate button at the
		// bottom of the right bar; any other value puts it at the top.
		int zoomProp = Integer.parseInt(pref.getString("pref_zoomctrl", "1"));
		
		
		boolean showMapTitle = pref.getBoolean("pref_showtitle", false);
		
		boolean showAutofollow = pref.getBoolean("pref_show_autofollow_button",
				true);
		View screenLayout = findViewById(R.id.screen);
		
		screenLayout.setVisibility(View.GONE);

	
			// The map gets the zoom-control mode and a scale-bar flag of 1 or 0 from the
			// preferences.
			mapView = new MapView(this, Integer.parseInt(pref.getString(
					"pref_zoomctrl", "1")), pref.getBoolean("pref_showscalebar",
					true) ? 1 : 0);
			mapView.setId(R.id.main);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mapArea.addView(mapView, params);
		
			locateButton = new ImageView(getApplicationContext());
			locateButton.setImageResource(R.drawable.my_po);
			// The banner's ALIGN_BASELINE rule refers to this id, as its RIGHT_OF rule refers to
			// the zoom label's id 3366.
			locateButton.setId(566);
			RelativeLayout.LayoutParams params_comp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	
			params_comp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			if (zoomProp == 2)
				params_comp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			else
				params_comp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rightbar.addView(locateButton, params_comp);
			locateButton.setOnClickListener(new LocateClickListener(this));
			
			
		zoomLabel =new TextView(getApplicationContext());
			zoomLabel.setGravity(Gravity.CENTER);
			zoomLabel.setBackgroundResource(R.drawable.zoom_show);
			zoomLabel.setTextSize(27);
			zoomLabel.setTextColor(Color.parseColor("#FF565455"));
		zoomLabel.setId(3366);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
			
	 mapArea.addView(zoomLabel, params2);
			
			LinearLayout animLayout=new LinearLayout(this);
			animLayout.setClickable(false);
		
			TextView tv=new TextView(this);
		tv.setBackgroundResource(R.drawable.bg_bt);
		tv.setTextSize(26);
		tv.setGravity(Gravity.CENTER);
			tv.setClickable(false);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setText(""+getString(R.string.trccffffcing));
		
	  	animLayout.addView(tv, new ViewGroup.LayoutParams(
	  			ViewGroup.LayoutParams.WRAP_CONTENT,
	  			ViewGroup.LayoutParams.WRAP_CONTENT));
			
	  	RelativeLayout.LayoutParams anim = new RelativeLayout.LayoutParams(
	  			android.view.ViewGroup.LayoutParams.MATCH_PARENT,
	  			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	  	// Margins are in pixels and leave 170 px free on the right of the banner.
	  	anim.setMargins(5, 5, 170, 0);
			anim.addRule(RelativeLayout.RIGHT_OF,3366);
			anim.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			anim.addRule(RelativeLayout.RIGHT_OF,3366);
			anim.addRule(RelativeLayout.ALIGN_BASELINE,566);
			mapArea.addView(animLayout, anim);
			
		mapView.setMoveListener(moveListener);
		
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		SharedPreferences pref2 = PreferenceManager
				.getDefaultSharedPreferences(this);
		// This is the activity-private store that onPause writes. The default shared preferences
		// hold the user settings.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		autoFollow = prefs.getBoolean("AutoFollow", true);
	
		// Restores the centre saved by onPause as latitudeE6 and longitudeE6 integers, with a
		// built-in default the first time.
		mapView.getController().setCenter(
				new GeoPoint(prefs.getInt("Latitude", 35670680), prefs.getInt(
								"Longitude", 51373196)));
		
		gpsFastUpdate = pref2.getBoolean("pref_gpsfastupdate", true);

		autoFollow = prefs.getBoolean("AutoFollow", true);
		
	  // The tracks of the track list are drawn under the target.
	  mapView.getOverlays().add(new com.map.mylib.traffic.PathOverlay(this));
	  // Must be created before addOverlays, which adds it. bottomPanel is still null at this
	  // point, so it is skipped.
	  targetOverlay=new LocationOverlay(this);	
		addOverlays();

		northUp = pref2.getBoolean("pref_northdirectionup", true);

		// The default "-1" is the platform's unspecified orientation, so the system decides.
		setRequestedOrientation(Integer.parseInt(pref2.getString(
				"pref_screen_orientation", "-1")));
		getIntent().getAction();
		
		zoomLabel.setText(""+(mapView.getZoomLevel()+1));
		
		
	}

	@Override
	protected void onDestroy() {
		AppUtils.log();
		// Every overlay gets release() before the tile source is closed.
		for (Overlay overlay : mapView.getOverlays()) {
			overlay.release();
		}
		if (tileSource != null)
			tileSource.release();
		tileSource = null;
		// Detaching the listener stops map moves from reaching this activity after it is
		// destroyed.
		mapView.setMoveListener(null);

		// Queued search tasks still run, but no new tasks are accepted.
		searchExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		AppUtils.log();

		GeoPoint geo = mapView.getMapCenter();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		// The map name goes under a key read from a resource. The overlay id comes from the live
		// overlay layer if there is one, otherwise from the tile source. Any failure while reading
		// it just leaves the key unwritten.
		if (tileSource != null){
			editor.putString(""+getApplicationContext().getResources().getString(R.string.my_map_nameee), tileSource.name);
			
		try
		{
		
		editor.putString("OverlayID",
				overlayLayer == null ? tileSource.getOverlayId()
						: overlayLayer.getTileSource().name);
		
		} catch (Exception e){}
		
		}
		
		
		editor.putBoolean("ShowOverlay", showOverlay);
		editor.putInt("Latitude", geo.latitudeE6);
		editor.putInt("Longitude", geo.longitudeE6);
		// Read back in onResume with 6 as the default.
		editor.putInt("ZoomLevel", mapView.getZoomLevel());
		editor.putBoolean("CompassEnabled", false);
		editor.putBoolean("AutoFollow", autoFollow);
		editor.putString("app_version", AppUtils.getAppVersion(this));
		editor.putString(
				"targetlocation",
				targetOverlay.getTarget() == null ? "" : targetOverlay
						.getTarget().getName());

		editor.commit();

	
		
		// A second store, named by the same resource string, gets a copy of the map name, centre,
		// zoom and follow flag.
		SharedPreferences pr = getSharedPreferences(""+getApplicationContext().getResources().getString(R.string.my_map_nameee), MODE_PRIVATE);
		editor = pr.edit();
		
			if (tileSource != null)
				editor.putString(""+getApplicationContext().getResources().getString(R.string.my_map_nameee),
						tileSource.name);
		
		editor.putInt("Latitude", geo.latitudeE6);
		editor.putInt("Longitude", geo.longitudeE6);
		editor.putInt("ZoomLevel", mapView.getZoomLevel());
		editor.putBoolean("CompassEnabled", false);
		editor.putBoolean("AutoFollow", autoFollow);
		
		editor.commit();

		// Released here because onResume acquires a new lock each time.
		if (wakeLock != null)
			wakeLock.release();

		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
		// The tile source is released and set to null last, after its name has been saved above.
		if (tileSource != null)
			tileSource.release();
		tileSource = null;
		if (overlayLayer != null)
			overlayLayer.release();

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		// With mapId loaded here, id below takes that value; the previous source name or "mapnik"
		// is used only when mapId is null.
		mapId = getApplicationContext().getResources().getString(R.string.my_map_id_takro);
		
		overlayId =  prefs.getString("OverlayID", "");
		
		showOverlay =  prefs.getBoolean("ShowOverlay", true);

	
			String id = mapId != null ? mapId : (tileSource == null ? "mapnik"
					: tileSource.name);
			String overId = overlayId != null ? overlayId : this.overlayId;
			boolean showov = showOverlay;
			// Remembered so that switching to a different map can clear the stored overlay id.
			String oldmap = tileSource == null ? "mapnik" : tileSource.name;
			if (tileSource != null)
				tileSource.release();
			// An overlay is built into the source only when one was requested and its id is not
			// empty. Otherwise any old overlay layer is dropped and the source is built with the
			// showOverlay flag alone.
			if (overId != null && !overId.equalsIgnoreCase("") && showov) {
				this.overlayId = overId;
				showOverlay = true;
				try {
					
					tileSource = new TileSource(this, id, overId);
				

				} catch (MapErrorException ex) {
					tileSource = null;
					showErrorMessage(ex);
				} catch (Exception ex) {
					tileSource = null;
					showErrorMessage(new MapErrorException(
							R.string.error_other, ex.getMessage()));
				}
			} else {
				if (overlayLayer != null) {
					overlayLayer.release();
					overlayLayer = null;
				}
				try {
					
					tileSource = new TileSource(this, id, showov);
					
					showOverlay = showov;
					if (!id.equals(oldmap))
						this.overlayId = "";
				} catch (MapErrorException ex) {
					tileSource = null;
					showErrorMessage(ex);
				} catch (Exception ex) {
					tileSource = null;
					showErrorMessage(new MapErrorException(
							R.string.error_other, ex.getMessage()));
				}
			}
		
		if (tileSource != null) {

			TileSource over = tileSource.getOverlaySource();
			if (over != null) {
				// The overlay layer is created on the map's tile view only once and then just gets
				// the new source.
				if (overlayLayer == null) {
					overlayLayer = new TileOverlay(mapView.getTileView(), true);
					
				}
				overlayLayer.setTileSource(over);
			} else if (overlayLayer != null) {
				overlayLayer.release();
				overlayLayer = null;
			}
		} else {

			// If even the fallback fails, tileSource stays null and the map is given null.
			try {
				tileSource = new TileSource(this, "mapnik");
			} catch (SQLiteException e) {
			} catch (MapErrorException e) {
			}
		}
		mapView.setTileSource(tileSource);

		addOverlays();
		
		if (targetOverlay != null && tileSource != null) {

			targetOverlay.setCenter(tileSource.latitude, tileSource.longitude);

		}

		mapId = null;
		
		// Restores the saved zoom. Intent extras below can still override it.
		mapView.getController().setZoom(
				prefs.getInt("ZoomLevel", 6));

		updateStatusText();

		addOverlays();

		AppUtils.log();
		// Keeps the screen bright while the map is shown. The lock is acquired on every resume and
		// released in onPause.
		if (pref
				.getBoolean("pref_keepscreenon", true)) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE,
					""+getApplicationContext().getResources().getString(R.string.my_map_rtest));
			wakeLock.acquire();
		} else
			wakeLock = null;
		
		
		zoomLabel.setText(""+(mapView.getZoomLevel()+1));
		
		
		try
		{
		// getExtras returns null when the intent carries no extras, and the resulting exception is
		// caught, so neither branch runs. With extras but lat 0, the map goes back to the default
		// centre at zoom 6.
		if(getIntent().getExtras().getInt("lat")!=0)
		{
			
		// Extras hold the latitude and longitude as E6 integers, and the zoom under "zoommm".
		GeoPoint p=new GeoPoint(getIntent().getExtras().getInt("lat"),getIntent().getExtras().getInt("long"));
		int zoom=getIntent().getExtras().getInt("zoommm");
		targetOverlay.setTarget(p);
	
	
		if (initialCenter) {
			
			mapView.getController().setCenter(p);
			mapView.getController().setZoom(zoom);

			initialCenter = false;
		}
		}
		else 
		{
			
			mapView.getController().setCenter(new GeoPoint(35670680, 51373196));
			mapView.getController().setZoom(6);	
			
		}
		
		
		
		} catch (Exception e){}
		
		// Created lazily around the bottom area view, which is then hidden. The following
		// addOverlays now adds the panel because it is no longer null.
		if (bottomPanel == null)
			bottomPanel = new InfoOverlay(this,findViewById(R.id.bottom_area));
		findViewById(R.id.bottom_area).setVisibility(View.GONE);

		addOverlays();
		super.onResume();
	}

	@Override
	protected void onStop() {
		AppUtils.log();
		super.onStop();
	}


}
