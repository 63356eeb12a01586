/*
 * Tests the dashboard activity atempa: the screen each button starts, the use limit and purchase
 * dialog, locating, sharing the position, the first-start intro and guide, and the orientation
 * listener, menu and exit. start sets the "smap" preference d1 to 1 when the intro should count as
 * seen, so no intro dialog covers the dashboard. Location tests switch providers on the shadow
 * LocationManager and feed a GPS location through fix. fix idles the main looper so listeners run
 * before the assertions read the gps_text status.
 */
package ir.at.smap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.map.hmp.MapKind;
import com.map.hmp.PaymentHelper;
import com.map.mylib.kml.TrackListActivity;
import com.map.mylib.offline.AreaSelectorActivity;
import com.map.mylib.ptempa6;
import com.map.mylib.stempa6;

import ir.at.mapm.AddressFinder_activity;
import ir.at.mapm.AdvancedSearch_activity;
import ir.at.mapm.CustomeLocationActivity;
import ir.at.mapm.DownloadActivity2;
import ir.at.mapm.LocationDatabase;
import ir.at.mapm.list_dowloaded_ownmap_acty;
import ir.at.route.thRouteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    private atempa start(boolean introSeen) {
        if (introSeen) {
            // d1 = 1 marks the intro as seen; without it, the dashboard shows the intro dialog
            // first.
            app.getSharedPreferences("smap", Context.MODE_PRIVATE).edit().putInt("d1", 1).commit();
        }
        // A new Host on each call, so a second start in one test launches a fresh dashboard over
        // the same preferences.
        return (atempa) new Host().launch(atempa.class, new Intent());
    }

    private static String state(atempa a) {
        return ((TextView) a.findViewById(R.id.gps_text)).getText().toString();
    }

    private void fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The simulated location goes to the listeners on the GPS provider, and idling delivers it
        // on the main thread.
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        atempa a = start(true);
        // buttons and screens are parallel arrays: the i-th button must start the i-th activity,
        // so they change together.
        int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button6, R.id.button7,
                R.id.button8, R.id.button9, R.id.button10, R.id.button12 };
        Class<?>[] screens = { AddressFinder_activity.class, TrackListActivity.class, AdvancedSearch_activity.class,
                thRouteActivity.class, AreaSelectorActivity.class, DownloadActivity2.class,
                list_dowloaded_ownmap_acty.class, ptempa6.class, stempa6.class, CustomeLocationActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        a.findViewById(R.id.button11).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // button11 opens the app's store page by a market URI instead of a screen.
        assertEquals("market://details?id=ir.at.smap", store.getDataString());
        a.findViewById(R.id.button5).performClick();
        // button5 only turns bearingMode on and starts nothing.
        assertTrue(a.bearingMode);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void offlineAreasOpenWhenTheDashboardIsStartedFirst() throws Exception {
        LocationDatabase.database = null; // no home screen ran before
        Host host = new Host();
        app.getSharedPreferences("smap", Context.MODE_PRIVATE).edit().putInt("d1", 1).commit();
        // button8 must open the list even though no home screen has set LocationDatabase.database.
        host.launch(atempa.class, new Intent()).findViewById(R.id.button8).performClick();
        assertTrue(host.follow() instanceof list_dowloaded_ownmap_acty);
    }

    @Test
    public void fifthUseShowsThePurchaseDialogAndBuyLeavesItLocked() {
        atempa a = start(true);
        // The first four uses start the screen; the fifth is refused.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.button1).performClick();
            assertNotNull(shadowOf(a).getNextStartedActivity());
        }
        a.findViewById(R.id.button1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        Dialog purchase = Host.dialog();
        assertTrue(Host.texts(purchase.getWindow().getDecorView()).get(0).contains("آدرسیاب"));
        purchase.findViewById(R.id.btn_buy).performClick();
        // A purchase that does not succeed closes the dialog, toasts the failure message and
        // leaves the feature locked, so the next click brings the dialog back.
        assertFalse(purchase.isShowing());
        assertEquals("تراکنش معتبر نمیباشد یا توسط کاربر لغو شده است.", Host.toast());
        a.findViewById(R.id.button1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(Host.dialog());
        // each feature counts its own uses; only a successful payment unlocks one
        assertTrue(PaymentHelper.checkAccess(MapKind.radyab, a));
        // A SUCCESSFUL_PAYMENT result for the product id unlocks addressyab.
        PaymentHelper.handlePaymentResult("SUCCESSFUL_PAYMENT", a, "hp_PRODUCT_ID_1");
        assertTrue(PaymentHelper.checkAccess(MapKind.addressyab, a));
    }

    @Test
    public void locateSaysWhenLocationIsOffAndCentresOnTheFix() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        atempa a = start(true);
        a.findViewById(R.id.locate).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.location_off), state(a));
        // With both providers off, locate reports location_off, shows the toast and opens no
        // progress dialog.
        assertTrue(a.toast.isShowing());
        assertFalse(a.progressDialog.isShowing());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Enabling GPS updates the status without a second click, so the dashboard follows
        // provider changes.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.location_gps), state(a));
        fix(35.75, 51.4);
        // The map centre is in degrees times a million: 35.75 gives 35750000, allowed to be off by
        // 2.
        assertEquals(35750000, a.mapView.getMapCenter().latitudeE6, 2);
        assertEquals(51400000, a.mapView.getMapCenter().longitudeE6, 2);
        assertEquals(app.getString(R.string.location_gps), state(a));
    }

    @Test
    public void locateWaitsForTheFirstFixOverGpsAndNetwork() {
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        atempa a = start(true);
        a.findViewById(R.id.locate).performClick();
        // With the network provider on, locate first reports location_network and keeps the
        // progress dialog up until the first location arrives.
        assertEquals(app.getString(R.string.location_network), state(a));
        assertTrue(a.progressDialog.isShowing());
        fix(35.7, 51.3);
        assertFalse(a.progressDialog.isShowing());
        // the GPS fix drops the network fallback
        assertNull(a.networkListener);
        assertEquals(app.getString(R.string.location_gps), state(a));
    }

    @Test
    public void shareSendsThePositionText() {
        atempa a = start(true);
        a.findViewById(R.id.locate).performClick();
        fix(35.7, 51.3);
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the my_location string formatted with latitude, then longitude, sent through
        // a chooser.
        assertEquals(app.getString(R.string.my_location, 35.7, 51.3), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void guideShowsOnTheFirstStartOnly() {
        atempa a = start(false);
        AlertDialog intro = (AlertDialog) Host.dialog();
        // The intro's positive button leads to the guide dialog once the looper runs.
        intro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog guide = Host.dialog();
        assertTrue(Host.texts(guide.getWindow().getDecorView()).contains(app.getString(R.string.dash_guide)));
        guide.findViewById(R.id.guide_ok).performClick();
        assertNull(Host.dialog());

        start(false);
        // The second start sets no preference itself, so the first run must have saved that the
        // intro was seen.
        assertNull(Host.dialog());
    }

    @Test
    public void menuToggleOrientationListenerAndExit() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so the dashboard has one to register its listener on.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        Host host = new Host();
        app.getSharedPreferences("smap", Context.MODE_PRIVATE).edit().putInt("d1", 1).commit();
        atempa a = (atempa) host.launch(atempa.class, new Intent());
        assertEquals(View.GONE, a.menuLayout.getVisibility());
        a.menuButton.performClick();
        assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
        // One listener is registered while the dashboard is resumed; pausing removes it, and
        // resuming it again readies the exit check.
        assertEquals(1, shadowOf(sm).getListeners().size());
        host.activities.get(0).pause();
        assertEquals(0, shadowOf(sm).getListeners().size());
        host.activities.get(0).resume();

        // Back asks for confirmation, and the positive button finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
