/*
 * Map dashboard activity: it builds the map view with zoom controls and scale bar taken from
 * preferences, adds the own-location and centre overlays, and wires the menu, locate and share
 * buttons to listener objects that take this activity. Location state such as providerState,
 * lastLocation, myLocationPoint and trackLocation lives in fields that the listener classes update
 * and updateLocationStatus reads back. onResume opens the tile source and registers the
 * orientation sensor and, when tracking, location updates; onPause undoes each of these. The back
 * key is captured so the user is asked before the activity finishes.
 */
package ir.at.smap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.map.mylib.tiles.TileSource;
import com.map.mylib.traffic.LocationOverlay;
import com.map.mylib.ut.MapErrorException;
import com.map.mylib.view.MapView;

import ir.at.mapm.LocationDatabase;

import org.andnav.osm.util.GeoPoint;

/**
 * The map dashboard: the map with the own location and the centre cross, the menu of the app's
 * features, locate me, share location, the guide on the first start and the exit question.
 */
public class atempa extends Activity {
    public MapView mapView;
    /**
     * Assigned outside this class; startTracking calls show on it, so it must be set before that
     * call.
     */
    public SuperToast toast;
    public Location lastLocation;
    public boolean trackLocation;
    public boolean gpsRequested;

    LocationHandler locationListener;
    /**
     * May stay null; onPause removes its updates only when it is set.
     */
    LocationHandler networkListener;
    /**
     * Either "off" or a provider name such as LocationManager.GPS_PROVIDER; updateLocationStatus
     * turns these into labels and shows any other value as it is.
     */
    String providerState = "off";
    boolean continuousUpdates;
    boolean bearingMode;
    GeoPoint myLocationPoint;
    float speed;
    /**
     * Created once, shown by startTracking while a provider is on, and dismissed in onPause.
     */
    ProgressDialog progressDialog;
    LocationOverlay locationOverlay;
    CenterOverlay centerOverlay;
    View menuLayout;
    ImageView menuButton;

    private TileSource tileSource;
    private SensorManager sensorManager;
    /**
     * Final and created with the activity, so onResume registers and onPause unregisters the same
     * instance.
     */
    private final OrientationListener orientationListener = new OrientationListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mc_dashboard);
        // Uses the application context, which outlives this activity.
        LocationDatabase.init(getApplicationContext());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the preference was never saved.
        continuousUpdates = pref.getBoolean("pref_gpsfastupdate", true);

        // pref_zoomctrl is stored as a string and parsed here, so a value that is not a number
        // throws NumberFormatException; the scale-bar preference becomes 1 or 0.
        mapView = new MapView(this, Integer.parseInt(pref.getString("pref_zoomctrl", "1")),
                pref.getBoolean("pref_showscalebar", true) ? 1 : 0);
        ((RelativeLayout) findViewById(R.id.map_area)).addView(mapView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.getController().setCenter(new GeoPoint(35699773, 51337781));
        mapView.getController().setZoom(12);
        locationOverlay = new LocationOverlay(this);
        centerOverlay = new CenterOverlay();
        mapView.getOverlays().add(locationOverlay);
        mapView.getOverlays().add(centerOverlay);
        mapView.setMoveListener(new MapEventListener(this, (byte) 0));

        locationListener = new LocationHandler(this, (byte) 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.location_searching));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        menuLayout = findViewById(R.id.menu_layout);
        menuButton = (ImageView) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new MenuToggleListener(this));
        MenuClickListener menuClick = new MenuClickListener(this);
        // All twelve menu buttons share one MenuClickListener, which receives the clicked view to
        // tell them apart.
        for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
                R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12 })
            findViewById(id).setOnClickListener(menuClick);
        findViewById(R.id.locate).setOnClickListener(new GpsStartListener(this));
        findViewById(R.id.share).setOnClickListener(new ShareClickListener(this));

        // The intro shows until its OK is pressed; that OK brings the guide, once.
        if (getSharedPreferences("smap", Context.MODE_PRIVATE).getInt("d1", 0) == 0) {
            new AlertDialog.Builder(this).setMessage(R.string.dash_intro)
                    .setPositiveButton(R.string.khob, new GuideDialogOkListener(this)).show();
        }
        // Runs once at create so the status label shows the "off" text before any provider
        // reports.
        updateLocationStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The tile source is rebuilt on every resume and released on every pause.
            tileSource = new TileSource(this, getString(R.string.my_map_id_takro), false);
        } catch (MapErrorException ex) {
            // On failure the map gets a null source and a message box shows the error; a
            // MapErrorException keeps its own id and text, while any other exception is wrapped
            // with error_other.
            tileSource = null;
            showErrorMessage(ex);
        } catch (Exception ex) {
            tileSource = null;
            showErrorMessage(new MapErrorException(R.string.error_other, ex.getMessage()));
        }
        mapView.setTileSource(tileSource);
        sensorManager.registerListener(orientationListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        // Location updates restart only if tracking was on before the pause.
        if (trackLocation)
            locationListener.setupLocationManager();
    }

    @Override
    protected void onPause() {
        // Location updates are removed even when tracking was off; networkListener's are removed
        // only when it exists.
        sensorManager.unregisterListener(orientationListener);
        LocationManager lm = locationListener.getLocationManager();
        lm.removeUpdates(locationListener);
        if (networkListener != null)
            lm.removeUpdates(networkListener);
        progressDialog.dismiss();
        // The source is released before the field is cleared, so the next onResume starts from a
        // fresh one.
        if (tileSource != null)
            tileSource.release();
        tileSource = null;
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never reaches super here, so only the dialog's positive button ends the
            // activity.
            new AlertDialog.Builder(this).setMessage(R.string.dash_exit)
                    .setPositiveButton(R.string.dash_exit_yes, new DashboardExitListener(this)).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showErrorMessage(MapErrorException ex) {
        // Each error id names its own message box: the first error with an id inflates a box into
        // message_list under that id, and later errors with the same id reuse the box and refresh
        // its text.
        LinearLayout layout = (LinearLayout) findViewById(ex.getErrorId());
        if (layout == null) {
            ViewGroup list = (ViewGroup) findViewById(R.id.message_list);
            layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mc_error_message_box, list, false);
            list.addView(layout);
            layout.setId(ex.getErrorId());
            layout.findViewById(R.id.message).setOnClickListener(new DescrToggleListener(this));
            // The hide button's tag carries the error id, the same value as the box's view id.
            layout.findViewById(R.id.btn).setTag(ex.getErrorId());
            layout.findViewById(R.id.btn).setOnClickListener(new HideViewListener(this));
        }
        layout.setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.descr)).setText(ex.getDescription(this));
    }

    /** Shows the locate toast and waits for the first fix while a provider is on. */
    public void startTracking() {
        toast.show();
        // The progress dialog appears only while some provider is on; with "off" only the toast
        // shows.
        if (!providerState.equals("off"))
            progressDialog.show();
        updateLocationStatus();
    }

    /** Shows the provider state and keeps the map on the own location while tracking. */
    void updateLocationStatus() {
        String text = providerState;
        if (providerState.equals("off"))
            text = getString(R.string.location_off);
        else if (providerState.equals(LocationManager.GPS_PROVIDER))
            text = getString(R.string.location_gps);
        else if (providerState.equals(LocationManager.NETWORK_PROVIDER))
            text = getString(R.string.location_network);
        ((TextView) findViewById(R.id.gps_text)).setText(text);
        // Recentres only when tracking is on and an own location is known; otherwise the map stays
        // where the user left it.
        if (trackLocation && myLocationPoint != null)
            mapView.getController().setCenter(myLocationPoint);
    }

    /** Turns the map with the direction of travel, or back to north up. */
    void updateBearingMode() {
        // A null lastLocation also gives 0, even with bearing mode on.
        mapView.setBearing(bearingMode && lastLocation != null ? lastLocation.getBearing() : 0);
    }

    void toggleBearingMode() {
        // The flag is flipped and applied to the map at once.
        bearingMode = !bearingMode;
        updateBearingMode();
    }

    /** Sends the own position as text; without a fix it throws and the caller shows the error. */
    void shareLocation() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // getLatitude on a null lastLocation throws NullPointerException before any intent is
        // started.
        intent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.my_location, lastLocation.getLatitude(), lastLocation.getLongitude()));
        startActivity(Intent.createChooser(intent, getString(R.string.share_location)));
    }

    void showGuideDialog() {
        // A new dialog on every call, so repeated calls stack dialogs; DialogDismissListener is
        // given this one so it can close it.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mc_dashboard_guide);
        dialog.findViewById(R.id.guide_ok).setOnClickListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }
}
