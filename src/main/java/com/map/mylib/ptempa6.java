/*
 * Activity that shows a map view with a travel-mode bar, a zoom label and an optional follow
 * button, building its layout in code in onCreate and its tile sources in onResume. onCreate
 * restores the center and follow flag from the activity's private preferences. onPause writes
 * center, zoom, source name and overlay id there and into a second named file, then releases the
 * source. onResume reads the overlay settings back, builds a tile source and optional tile
 * overlay, and reports failures as error boxes through showError. updateOverlays keeps the map's
 * overlay list in step and runs after each change.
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

import com.map.mylib.ut.AppUtils;
import com.map.mylib.ut.MapErrorException;
import com.map.mylib.ut.NamedThreadFactory;
import com.map.mylib.view.MapView;
import com.map.mylib.view.Overlay;
import com.map.mylib.tiles.TileSource;
import com.map.mylib.traffic.InfoOverlay;
import com.map.mylib.traffic.LocationOverlay;
import com.map.mylib.traffic.TileOverlay;

import ir.at.smap.HideViewListener;
import ir.at.smap.R;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.andnav.osm.util.GeoPoint;

public class ptempa6 extends Activity {
    /**
     * Created in onCreate; every lifecycle method after that uses it without a null check.
     */
    private MapView mapView;
    TextView zoomText;
    /**
     * Built in onResume, then released and set to null in onPause and onDestroy, so it is null
     * between a pause and the next resume.
     */
    private TileSource tileSource;
    TextView statusText;
    private SensorManager sensorManager;
    /**
     * Acquired in onResume when pref_keepscreenon is true (the default) and released in onPause;
     * null when the preference is off.
     */
    private PowerManager.WakeLock wakeLock;
    private ImageView pointerImage;
    private boolean gpsFastUpdate;
    private LocationOverlay locationOverlay;
    private InfoOverlay infoOverlay;
    private boolean northUp;
    /**
     * Handed to the map view in onCreate and detached in onDestroy.
     */
    private MoveListener moveListener = new MoveListener(this);
    /**
     * Separate layer for the main source's overlay source; onResume creates it only when that
     * overlay source exists, reuses it across resumes, and releases and nulls it when the overlay
     * source goes away.
     */
    private TileOverlay tileOverlay = null;
    /**
     * Saved as ShowOverlay in onPause; onResume reads it back with default true and takes the
     * overlay branch only when it is set and the overlay id is non-empty.
     */
    private boolean showOverlay = false;
    /**
     * Read from a string resource at the start of onResume and set back to null once the map view
     * has its source.
     */
    private String mapId = null;
    private String overlayId = "";
    boolean autoFollow = true;
    private String gpsText = "";
    public int mode = 1;
    public boolean searching = false;
    /**
     * A single worker thread, so submitted tasks run one at a time; it is shut down in onDestroy.
     */
    private ExecutorService searchExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("MainActivity.Search"));
    /**
     * One shared instance serves the three travel-mode icons and the status text.
     */
    View.OnClickListener clickListener = new TransportClickListener(this);
    boolean firstStart = true;



    /**
     * Keeps at most one box per error id: the new box takes the error id as its view id, so a
     * repeated error finds the existing box and only its description text is refreshed.
     */
    private void showError(MapErrorException e) {
        LinearLayout errorView = (LinearLayout)findViewById(e.getErrorId());

        if (errorView == null) {
            // The message list is passed only to supply layout parameters; because attachToRoot is
            // false, the box is attached by the explicit addView that follows.
            errorView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.mc_error_message_box, (ViewGroup)findViewById(R.id.message_list), false);
            ((ViewGroup)findViewById(R.id.message_list)).addView(errorView);
            errorView.setId(e.getErrorId());
            errorView.setVisibility(View.VISIBLE);
            // Tapping the message shows or hides the description through DescrToggleListener.
            errorView.findViewById(R.id.message).setOnClickListener(new DescrToggleListener(this));
            errorView.findViewById(R.id.btn).setTag(e.getErrorId());
            errorView.findViewById(R.id.btn).setOnClickListener(new HideViewListener(this));
        }

        ((TextView)errorView.findViewById(R.id.descr)).setText(e.getDescription(this));
    }

    /**
     * Adds each overlay the map's list does not hold yet.
     */
    private void updateOverlays() {
        // infoOverlay stays null until onResume first creates it, so the call from onCreate skips
        // it; the contains checks stop repeated calls from adding an overlay twice.
        if (infoOverlay != null && !mapView.getOverlays().contains(infoOverlay)) {

            mapView.getOverlays().add(infoOverlay);
        }

        // locationOverlay has no null check, so it must be set before the first call; onCreate
        // creates it just before calling this method.
        if (!mapView.getOverlays().contains(locationOverlay))
            mapView.getOverlays().add(locationOverlay);

        // Zoom levels are zero-based and shown one higher, so level 13 displays as 14.
        zoomText.setText((mapView.getZoomLevel() + 1) + "");
    }

    /**
     * Looks up each label by id and skips any that the layout lacks. An exception inside the try
     * is swallowed and leaves the remaining labels unchanged, while the zoom label after the try
     * is still set.
     */
    final void refreshLabels() {
        try {
            TextView leftText = (TextView)findViewById(R.id.left_text);

            if (leftText != null) {
                String attribution = "";
                if (mapView.getTileSource() != null) {
                    TileSource tileSource = mapView.getTileSource();
                    // Satellite sources (kind 2) show no attribution
                    if (tileSource.type != 2) {
                        // Example: a source titled A whose overlay source is titled B shows "A /
                        // B"; without an overlay source only "A" appears.
                        attribution = tileSource.getOverlaySource() == null ? "" : " / " + tileSource.getOverlaySource().title;
                    }
                }

                leftText.setText((mapView.getTileSource() == null ? "" : mapView.getTileSource().title) + attribution);
            }

            TextView gpsTextView = (TextView)findViewById(R.id.gps_text);

            if (gpsTextView != null) {
                gpsTextView.setText(gpsText);
            }

            TextView rightText = (TextView)findViewById(R.id.right_text);

            if (rightText != null) {

                double zoomLevel = mapView.getZoomLevelScaled();

                // Example: with maxZoom 17, a scaled zoom of 17.4 shows "18+", while 12.6 rounds
                // to 13 and shows "14".
                if (mapView.getTileSource() != null && zoomLevel > mapView.getTileSource().maxZoom) {
                    rightText.setText((mapView.getTileSource().maxZoom + 1) + "+");
                }
                else {
                    rightText.setText((Math.round(zoomLevel ) + 1L) + "");
                }
            }
        }
        catch (Exception ignore) {
        }

        zoomText.setText((mapView.getZoomLevel() + 1) + "");
    }
    public final void showStatusText2() {
        statusText.setText(""+ getString(R.string.ptst2));
    }
    public final void showStatusText3() {
        statusText.setText(""+ getString(R.string.ptst3));
    }


    /**
     * Builds the screen in code, adding the map view, the optional follow button, the zoom label
     * and the travel-mode bar to map_area, then restores the saved center and follow flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mc_main);

        SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(this);

        RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.map_area);

        // pref_zoomctrl is stored as a string and parsed; a value of 2 moves the follow button to
        // the bottom edge, and a non-numeric value throws NumberFormatException.
        int zoomButtonSetting = Integer.parseInt(myPreference.getString("pref_zoomctrl", "1"));
        myPreference.getBoolean("pref_showtitle", false);
        boolean showAutoFollowButton = myPreference.getBoolean("pref_show_autofollow_button", true);

        findViewById(R.id.screen).setVisibility(View.GONE);

        // The scale bar preference reaches the map view as 1 or 0.
        mapView = new MapView(this, Integer.parseInt(myPreference.getString("pref_zoomctrl", "1")),
                myPreference.getBoolean("pref_showscalebar", true) ? 1 : 0);

        mapView.setId(R.id.main);
        RelativeLayout.LayoutParams mapViewLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        myLayout.addView(mapView, mapViewLayout);
        if (showAutoFollowButton) {

            pointerImage = new ImageView(getApplicationContext());
            pointerImage.setImageResource(R.drawable.my_po);
            // The fixed ids 566 and 3366 are the anchors for the mode bar's LEFT_OF and RIGHT_OF
            // rules; when the follow button is turned off, no view has id 566.
            pointerImage.setId(566);
            RelativeLayout.LayoutParams paramsPointer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsPointer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (zoomButtonSetting == 2) {
                paramsPointer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                paramsPointer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            RelativeLayout parentLayout = myLayout;
            parentLayout.addView(pointerImage, paramsPointer);
            pointerImage.setOnClickListener(new PointerClickListener(this));

        }
        zoomText = new TextView(this.getApplicationContext());
        zoomText.setGravity(Gravity.CENTER);
        zoomText.setBackgroundResource(R.drawable.zoom_show);
        zoomText.setTextSize(27);
        zoomText.setTextColor(Color.parseColor("#FF565455"));
        zoomText.setId(3366);
        RelativeLayout.LayoutParams paramszoomtext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        myLayout.addView(zoomText, paramszoomtext);

        final LayoutInflater inflaterz = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout parameters come only from params3 when it is
        // added.
        View vbtn2 = inflaterz.inflate(R.layout.mc_selecttyppath, null);


        statusText = (TextView) vbtn2.findViewById(R.id.tv_tv3);
        ImageView im_bus = (ImageView) vbtn2.findViewById(R.id.im_bus);
        ImageView im_car = (ImageView) vbtn2.findViewById(R.id.im_car);
        ImageView im_wallk = (ImageView) vbtn2.findViewById(R.id.im_wallk);


        // Place the travel mode bar between the zoom label (3366) and the pointer button (566)
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(25, 15, 25, 0);
        params3.addRule(RelativeLayout.RIGHT_OF, 3366);
        params3.addRule(RelativeLayout.LEFT_OF, 566);
        myLayout.addView(vbtn2, params3);
        statusText.setText(""+ getString(R.string.ptst1));

        im_bus.setOnClickListener(clickListener);
        im_car.setOnClickListener(clickListener);
        im_wallk.setOnClickListener(clickListener);
        statusText.setOnClickListener(clickListener);





        mapView.setMoveListener(moveListener);



        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);



        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this);



        // getPreferences opens the activity's own file, the same one onPause writes Latitude,
        // Longitude and AutoFollow into.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        autoFollow = prefs.getBoolean("AutoFollow", true);

        // Coordinates are stored as microdegree integers; with nothing saved, the center falls
        // back to 0, 0.
        mapView.getController().setCenter(new GeoPoint(prefs.getInt("Latitude", 0), prefs.getInt("Longitude", 0)));

        gpsFastUpdate = myPreferences.getBoolean("pref_gpsfastupdate", true);
        autoFollow = prefs.getBoolean("AutoFollow", true);
        // Must exist before updateOverlays runs, because that method adds it without a null check.
        locationOverlay = new LocationOverlay(this);

        updateOverlays();
        northUp = myPreferences.getBoolean("pref_northdirectionup", true);

        // The default -1 equals ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, which leaves
        // orientation to the system; a non-numeric value throws.
        setRequestedOrientation(Integer.parseInt(myPreferences.getString("pref_screen_orientation", "-1")));

        getIntent().getAction();

        zoomText.setText((mapView.getZoomLevel() + 1) + "");
    }

    @Override
    protected void onDestroy() {
        AppUtils.log();
        // Every overlay gets release() before the tile source is closed. The same call is made in
        // onPause and onResume whenever the tile overlay is dropped.
        for (Iterator<Overlay> i = mapView.getOverlays().iterator(); i.hasNext(); i.next().release());

        if (tileSource != null) {
            tileSource.release();
        }

        tileSource = null;
        mapView.setMoveListener(null);

        // Tasks already queued may still finish, but no new task is accepted after this call.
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
        GeoPoint geoPoint = mapView.getMapCenter();

        // The first write goes to the activity's private preferences, which onCreate and onResume
        // read back.
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();

        if (tileSource != null) {

            editor.putString(""+getApplicationContext().getResources().getString(R.string.my_map_nameee), tileSource.name);
            try {
                // The overlay id comes from the live tile overlay's source when there is one,
                // otherwise from the main source; an exception leaves OverlayID out of this
                // commit, so its earlier value stays.
                editor.putString("OverlayID", tileOverlay == null ? tileSource.getOverlayId() : tileOverlay.getTileSource().name);
            } catch (Exception e) {}
        }

        editor.putBoolean("ShowOverlay", showOverlay);
        // Stored in microdegrees: a latitude of 35.699773 is kept as 35699773.
        editor.putInt("Latitude", geoPoint.latitudeE6);
        editor.putInt("Longitude", geoPoint.longitudeE6);
        editor.putInt("ZoomLevel", mapView.getZoomLevel());
        editor.putBoolean("CompassEnabled", false );
        editor.putBoolean("AutoFollow", autoFollow);
        editor.putString("app_version", AppUtils.getAppVersion(this));
        editor.putString("targetlocation", ( locationOverlay.getTarget() == null ? "" : locationOverlay.getTarget().getName()));
        editor.commit();

        // A second file, named by the same string resource used as the key above, gets the source
        // name, center, zoom and flags but no overlay data.
        editor = getSharedPreferences(""+getApplicationContext().getResources().getString(R.string.my_map_nameee), MODE_PRIVATE).edit();
        if (tileSource != null) {
            editor.putString(""+getApplicationContext().getResources().getString(R.string.my_map_nameee), tileSource.name);
        }

        editor.putInt("Latitude", geoPoint.latitudeE6);
        editor.putInt("Longitude", geoPoint.longitudeE6);
        editor.putInt("ZoomLevel", mapView.getZoomLevel());
        editor.putBoolean("CompassEnabled", false );
        editor.putBoolean("AutoFollow", autoFollow );
	    editor.commit();

        if (wakeLock != null) {
            wakeLock.release();
        }

        if (sensorManager != null) {
            // Detaches the orientation listener from the sensor manager set up in onCreate.
            sensorManager.unregisterListener(orientationListener);
        }

        // The source is released and set to null, so the next onResume finds tileSource null and
        // takes mapnik as the previous map id.
        if (tileSource != null) {
            tileSource.release();
        }

        tileSource = null;
        if (tileOverlay != null) {
            tileOverlay.release();
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Rebuilds the tile source and overlay from the saved overlay settings, attaches the overlays,
     * sets the zoom and the wake lock, and then moves the view to a fixed center and zoom.
     */
    @Override
    protected void onResume() {
        SharedPreferences myPreference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // The map id comes from a string resource, not from the saved preferences.
        mapId = getApplicationContext().getResources().getString(R.string.my_map_id_takro);
        overlayId = prefs.getString("OverlayID", "");
        showOverlay = prefs.getBoolean("ShowOverlay", true);
        mapId = (mapId == null ? (tileSource == null ? "mapnik" : tileSource.name) : mapId);
        overlayId = (overlayId == null ? this.overlayId : overlayId);

        // Previous map id for the change check below; it is mapnik whenever no source is held.
        String lastMapId = (tileSource == null ? "mapnik" : tileSource.name);
        if (tileSource != null) {
            tileSource.release();
        }

        // With a non-empty overlay id and overlay display on, the source is built from both ids;
        // otherwise any tile overlay is dropped first and a plain source is built.
        if ((overlayId != null) && (!overlayId.equalsIgnoreCase("")) && (showOverlay)) {
            this.overlayId = overlayId;
            showOverlay = true;

            try {
                tileSource = new TileSource(this, mapId, overlayId);
            }
            catch (MapErrorException e) {
                // Both failure paths leave tileSource null and report through showError; any
                // exception other than MapErrorException is wrapped with the generic error_other
                // message.
                tileSource = null;
                showError(e);
            }
            catch (Exception e) {
                tileSource = null;
                showError(new MapErrorException(R.string.error_other, e.getMessage()));
            }
        }
        else {
            if (tileOverlay != null) {
                tileOverlay.release();
                tileOverlay = null;
            }

            try {
                tileSource = new TileSource(this, mapId, showOverlay);
                showOverlay = showOverlay;
                // When the map id differs from the previous one, the overlay id field is cleared;
                // after a pause, for example, any id other than mapnik takes this path.
                if (!mapId.equals(lastMapId)) {
                    overlayId = "";
                }
            }
            catch (MapErrorException e) {
                tileSource = null;
                showError(e);
            }
            catch (Exception e) {
                tileSource = null;
                showError(new MapErrorException(R.string.error_other, e.getMessage()));
            }
        }

        // A built source decides the tile overlay: its overlay source is set on an existing or new
        // TileOverlay, and without an overlay source any tile overlay is released.
        if (tileSource != null) {
            TileSource overlay = tileSource.getOverlaySource();

            if (overlay != null) {
                if (tileOverlay == null) {
                    tileOverlay = new TileOverlay(mapView.getTileView(), true);
                }

                tileOverlay.setTileSource(overlay);
            }
            else {
                if (tileOverlay != null) {
                    tileOverlay.release();
                    tileOverlay = null;
                }
            }
        }
        else {
            // Fall back to the default source
            try {
                tileSource = new TileSource(this, "mapnik");
            }
            catch (SQLiteException | MapErrorException e) {}


        }

        mapView.setTileSource(tileSource);
        updateOverlays();

        if ((locationOverlay != null) && (tileSource != null)) {
            // The location overlay is centered on the coordinates that the source provides.
            locationOverlay.setCenter(tileSource.latitude, tileSource.longitude);
        }

        mapId = null;


        // The saved zoom (default 14) feeds refreshLabels and the zoom label below; the fixed zoom
        // 6 further down replaces it on the map afterwards.
        mapView.getController().setZoom(prefs.getInt("ZoomLevel", 14));

        refreshLabels();

        updateOverlays();

        AppUtils.log();

        if (myPreference.getBoolean("pref_keepscreenon", true)) {
            // ON_AFTER_RELEASE with SCREEN_BRIGHT_WAKE_LOCK keeps the screen bright while the lock
            // is held; the tag is read from a string resource.
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            ""+getApplicationContext().getResources().getString(R.string.my_map_rtest));
            wakeLock.acquire();
        }
        else {
            wakeLock = null;
        }
        zoomText.setText((mapView.getZoomLevel() + 1) + "");
        // Always start on a fixed center and zoom level
        mapView.getController().setCenter(new GeoPoint(35699773,51337781));
        mapView.getController().setZoom(6);


        if (infoOverlay == null) {
            // Created once and kept across resumes, using the bottom area, which is hidden again
            // on every resume.
            infoOverlay = new InfoOverlay(this, findViewById(R.id.bottom_area));

        }findViewById(R.id.bottom_area).setVisibility(View.GONE);
        // This third pass adds the info overlay, which did not yet exist during the earlier passes
        // of the first resume.
        updateOverlays();


        super.onResume();

    }

    @Override
    protected void onStop() {
        AppUtils.log();
        super.onStop();
    }


    /**
     * Created along with the instance, before onCreate runs; onPause unregisters it from
     * sensorManager.
     */
    private final SensorEventListener orientationListener = new OrientationListener(ptempa6.this);


}
