/*
 * Shows progress of an offline tile download for a selected map area and reacts to how it ends.
 * onResume rebuilds the tile source and map position from the launching intent's extras and binds
 * to the download service. onPause unregisters the callback, unbinds and releases the tile source,
 * so each resume pairs with one pause. The key error_bool_ in the shared "settings" preferences
 * records the outcome: 11 on create, 22 when stopped, 33 when failed. saveOfflineMap stores the
 * area's name, zoom list and centre in tblmymap, and openTileActivity hands the centre and first
 * zoom to stempa6.
 */
package com.map.mylib.offline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.map.mylib.mcs.IDownloaderCallback;
import com.map.mylib.mcs.IRemoteService;
import com.map.mylib.stempa6;
import com.map.mylib.tiles.TileSource;
import com.map.mylib.view.MapView;

import ir.at.mapm.LocationDatabase;
import ir.at.smap.R;

import org.andnav.osm.util.GeoPoint;

public class DownloaderActivity extends Activity {

    String mapName;
    MapView mapView;
    ProgressBar progressBar;
    TextView infoTextView, timeView, tileCountView, errorView;
    TileSource tileSource;
    boolean finished;
    int progressValue;
    RegionOverlay selectionOverlay;
    int state = 11;
    long startTime;
    private ServiceConnection serviceConnection;
    private GeoPoint center;
    String zoomText;
    /**
     * Preferences file named "settings", separate from the activity-private preferences that
     * onCreate reads the starting map centre from.
     */
    SharedPreferences settings;

    /**
     * Handed to the remote service; onPause unregisters this same instance, so replacing it while
     * registered would leave the old one registered.
     */
    IDownloaderCallback callback = new CallbackImpl(this);
    IRemoteService remoteService = null;
    final Handler handler = new HandlerImpl(this);

    /**
     * Fills the three status labels if they exist: left shows zoomText, gps is cleared, right
     * shows the one-based zoom. Any exception, for example from a null mapView or tile source, is
     * swallowed and leaves the labels as they were.
     */
    void updateInfoTexts() {
        try {
            TextView tv = (TextView) findViewById(R.id.left_text);
            if (tv != null)
                tv.setText(zoomText);

            tv = (TextView) findViewById(R.id.gps_text);
            if (tv != null)
                tv.setText("");

            tv = (TextView) findViewById(R.id.right_text);
            if (tv != null) {
                double z = mapView.getZoomLevelScaled();
                // Above the tile source's maxZoom the label reads maxZoom+1 with a plus sign. For
                // example, maxZoom 17 and scaled zoom 18.4 show "18+", while 12.6 rounds to 13 and
                // shows "14".
                if (z > mapView.getTileSource().maxZoom) {
                    tv.setText((mapView.getTileSource().maxZoom + 1) + "+");
                } else
                    tv.setText("" + (Math.round(z) + 1));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts stempa6 at the region centre and the first requested zoom, then closes this screen.
     */
    protected void openTileActivity() {

        Intent tileActivityIntentW = new Intent(getApplicationContext(),
                stempa6.class);
        // The ZOOM extra must be non-null and non-empty, because element 0 is sent as the start
        // zoom.
        int[] offlineMapZoomArray = getIntent().getIntArrayExtra("ZOOM");
        String stringZoomArray = new String("");
        for (int i = 0; i < offlineMapZoomArray.length; i++) {
            if (i == offlineMapZoomArray.length)
                stringZoomArray += String.valueOf(offlineMapZoomArray[i]);
            else
                stringZoomArray += String.valueOf(offlineMapZoomArray[i]) + ",";
        }
        // COORD must hold at least four ints, read as north, west, south, east. For example,
        // north=100 and south=60 give a span of 40 and lat 80, while west=10 and east=50 give a
        // span of 40 and lon 30.
        int[] array = getIntent().getIntArrayExtra("COORD");
        int north = array[0];
        int west = array[1];
        int south = array[2];
        int east = array[3];
        // These formulas give the midpoint only when north >= south and east >= west, since they
        // step down from north and right from west.
        int latitudeSpan = Math.abs(north - south);
        int longitudeSpan = Math.abs(west - east);
        int centerRegionLat = north - latitudeSpan / 2;
        int centerRegionLon = longitudeSpan / 2 + west;

        // Centre and start zoom travel as int extras under the keys lat, long and zoommm.
        tileActivityIntentW.putExtra("lat", centerRegionLat);
        tileActivityIntentW.putExtra("long", centerRegionLon);
        tileActivityIntentW.putExtra("zoommm", offlineMapZoomArray[0]);

        startActivity(tileActivityIntentW);
        // finish removes this screen from the task, so going back from the map does not return to
        // the download screen.
        finish();

    }

    /**
     * State for checkZoomStall that is kept between calls.
     */
    int errorCount = 0, lastZoom = 0;

    /**
     * Returns true once the reported zoom has risen on more than nine calls with no repeat of the
     * previous value in between. A repeat resets the count, while a drop or a zero changes
     * nothing. Starting from lastZoom 0, the zooms 1 to 10 raise the count to 10, so the tenth
     * call returns true. Later rises keep returning true because the count is not reset.
     */
    public boolean checkZoomStall(int Zoom) {

        if (Zoom == 0)
            return false;

        if (lastZoom == Zoom) {
            errorCount = 0;
            lastZoom = Zoom;
        } else if (lastZoom < Zoom) {
            errorCount++;
            lastZoom = Zoom;
            if (errorCount > 9) {
                lastZoom = Zoom;
                return true;
            }
        }

        return false;
    }

    /**
     * Inserts one tblmymap row built from the launching intent: OFFLINEMAPNAME, the ZOOM values
     * joined by commas, and the COORD centre. It then shows a green two-second toast.
     * LocationDatabase.database must be open, and ZOOM and COORD must be present.
     */
    public void saveOfflineMap() {
        SQLiteDatabase sql = LocationDatabase.database;

        int[] offlineMapZoomArray = getIntent().getIntArrayExtra("ZOOM");
        String stringZoomArray = new String("");
        for (int i = 0; i < offlineMapZoomArray.length; i++) {
            // A comma follows every element except the last, so [5, 6, 7] becomes "5,6,7".
            if (i == offlineMapZoomArray.length - 1)
                stringZoomArray += String.valueOf(offlineMapZoomArray[i]);
            else
                stringZoomArray += String.valueOf(offlineMapZoomArray[i]) + ",";
        }
        int[] array = getIntent().getIntArrayExtra("COORD");
        int north = array[0];
        int west = array[1];
        int south = array[2];
        int east = array[3];
        int latitudeSpan = Math.abs(north - south);
        int longitudeSpan = Math.abs(west - east);
        int centerRegionLat = north - latitudeSpan / 2;
        int centerRegionLon = longitudeSpan / 2 + west;
        // Values go in as bind arguments, not spliced into the SQL text, so quotes in the name
        // need no escaping. String.valueOf turns a missing name extra into the text "null" rather
        // than SQL NULL.
        sql.execSQL("insert into tblmymap (mapname , zoomarr, Lat, Longitude) values (?, ?, ?, ?)",
                new Object[]{
                        String.valueOf(getIntent().getStringExtra("OFFLINEMAPNAME")),
                        stringZoomArray,
                        centerRegionLat,
                        centerRegionLon});
        SuperToast mToast = new SuperToast(getApplicationContext());
        mToast.setAnimations(SuperToast.Animations.FLYIN);
        mToast.setDuration(2000);
        mToast.setBackground(SuperToast.Background.GREEN);
        mToast.setTextSize(20);
        // The zooms are shown plus one, the same one-based numbering as updateInfoTexts; the first
        // and last ZOOM elements are the range ends, so [9, 10, 11] reads "10-12".
        mToast.setText(getString(R.string.download)
                + " "
                + getResources().getString(R.string.naghshe)
                + " "
                + getIntent().getStringExtra("OFFLINEMAPNAME")
                + "\n"
                + getResources().getString(R.string.ba_bozorgnamay)
                + ": "
                + (offlineMapZoomArray[0] + 1)
                + "-"
                + (offlineMapZoomArray[offlineMapZoomArray.length - 1] + 1)
                + " " + getString(R.string.mowafagh));
        mToast.show();

    }

    /**
     * Records stop code 22, asks the download service to stop, shows a red message in the tile
     * count label, and clears the error and time labels.
     */
    public void showStoppedError() {
        // commit writes synchronously, so the code is stored before the service is stopped.
        settings.edit().putInt("error_bool_", 22).commit();
        try {
            // The service is addressed by an action string from resources, limited to this
            // package; a failure to stop is ignored so the labels still update.
            Intent intentDown = new Intent(
                    getResources()
                            .getString(
                                    R.string.drdrdr)).setPackage(getPackageName());
            stopService(intentDown);
        } catch (Exception e) {
        }
        tileCountView.setText(""
                + getResources().getString(
                R.string.eroor_Erorr_ten_message1));
        tileCountView.setTextColor(Color.parseColor("#FFff0000"));
        errorView.setText("");
        timeView.setText("");
    }

    /**
     * Same flow as showStoppedError, but it records 33 and writes the failure message into both
     * the tile count and info labels, turning both red.
     */
    public void showFailedError() {
        settings.edit().putInt("error_bool_", 33).commit();
        try {
            Intent intentDown = new Intent(
                    getResources()
                            .getString(
                                    R.string.drdrdr)).setPackage(getPackageName());
            stopService(intentDown);
        } catch (Exception e) {
        }
        tileCountView.setText(""
                + getResources()
                .getString(R.string.mmpatasthoshdar44));
        infoTextView.setText(""
                + getResources()
                .getString(R.string.mmpatasthoshdar44));
        infoTextView.setTextColor(Color.parseColor("#FFff0000"));
        tileCountView.setTextColor(Color.parseColor("#FFff0000"));
        errorView.setText("");
        timeView.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mc_downloaderactivity);
        // This local variable, from the activity-private preferences, shadows the field; the
        // starting centre is read from it, not from the "settings" file.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

        this.settings = getSharedPreferences("settings", MODE_PRIVATE);
        // Resets error_bool_ to 11 each time the screen is created, replacing any earlier stop or
        // failure code.
        this.settings.edit().putInt("error_bool_", 11).commit();

        // restore map and view state
        mapView = (MapView) findViewById(R.id.map);
        // Latitude and Longitude are stored as ints and default to 0,0 when absent; onResume then
        // moves the centre to the intent's values.
        center = new GeoPoint(settings.getInt("Latitude", 0),
                settings.getInt("Longitude", 0));
        mapView.getController().setCenter(center);
        mapView.setLongClickable(false);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        infoTextView = (TextView) findViewById(R.id.tvhajm);
        infoTextView.setText("" + getString(R.string.mmpatasthoshdaroo));
        tileCountView = (TextView) findViewById(R.id.textTileCnt);
        timeView = (TextView) findViewById(R.id.textTime);
        errorView = (TextView) findViewById(R.id.textError);
        // The error label takes link colours and an underline, and it is made clickable below.
        errorView.setTextColor(errorView.getLinkTextColors());
        errorView.setPaintFlags(errorView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);

        // The overlay draws nothing until something sets its corners and projection fields.
        selectionOverlay = new RegionOverlay();
        mapView.getOverlays().add(selectionOverlay);

        // buttons...
        findViewById(R.id.pause).setOnClickListener(new PauseClickListener(this));
        findViewById(R.id.open).setOnClickListener(
                new OpenClickListener(this));
        errorView.setOnClickListener(new ErrorClickListener(this));
        // The connection is only created here; binding happens in onResume.
        serviceConnection = new ServiceConnectionImpl(this);
    }

    @Override
    protected void onPause() {
        // a screen left behind must not save the next download's end as its own area
        try {
            // Any exception from unregistering is ignored, so unbinding and releasing still run.
            if (remoteService != null)
                remoteService.unregisterCallback(callback);
        } catch (Exception e) {
        }
        // Pairs with the bindService call in onResume; Android throws IllegalArgumentException
        // when unbinding a connection that was never bound.
        unbindService(serviceConnection);
        // tileSource is null if no tile source was ever built.
        if (tileSource != null)
            tileSource.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Intent intent = getIntent();
        if (intent != null) {
            // Releases the previous tile source before building a new one, so repeated resumes do
            // not keep old ones open.
            if (tileSource != null)
                tileSource.release();
            try {
                tileSource = new TileSource(DownloaderActivity.this,
                        intent.getStringExtra("MAPID"));
            } catch (Exception e) {
            }
            mapView.setTileSource(tileSource);
            // The ZoomLevel, Latitude and Longitude extras default to 0 when absent.
            mapView.getController().setZoom(intent.getIntExtra("ZoomLevel", 0));
            mapView.getController().setCenter(
                    new GeoPoint(intent.getIntExtra("Latitude", 0), intent
                            .getIntExtra("Longitude", 0)));
            updateInfoTexts();
        }
        // Binds by the service interface's class name within this package. Flags 0 omit
        // BIND_AUTO_CREATE, so this bind does not start the service, and the connection fires only
        // once the service is running.
        Intent serviceIntent = new Intent(IRemoteService.class.getName()).setPackage(getPackageName());
        bindService(serviceIntent, serviceConnection, 0);
        super.onResume();
    }


}
