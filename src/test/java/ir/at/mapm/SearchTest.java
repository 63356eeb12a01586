/*
 * Drives the app's address search screens under Robolectric. Each test fills a form, either
 * through the home screen's drawer or a launched search activity, then taps show-on-map. It waits
 * out the progress dialog and checks which activity Host.follow returns and the coordinates its
 * intent carries. The helpers menu, type, choose and search run in that order, and search returns
 * the search screen itself when no map opens. setUp starts StubServers and clears the static
 * LocationDatabase.database before every test, so a database opened by an earlier test is never
 * reused.
 */
package ir.at.mapm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.map.mylib.stempa6;

import ir.at.smap.Host;
import ir.at.smap.MainActivity;
import ir.at.smap.R;
import ir.at.smap.StubServers;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address search screens, the geocoder stand-in and the saved places. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    Host host;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        // Cleared so that each test's screens open the database themselves; a value left from an
        // earlier test would hide whether they do.
        LocationDatabase.database = null;
        host = new Host();
        host.createServices();
    }

    /** The home screen, with the drawer entry at this position chosen. */
    MainActivity menu(int position) throws Exception {
        // The drawer positions used here are 4 and 5 for the Iranian address forms, 12 for the
        // address abroad and 9 for the saved places list; follow then processes whatever the
        // selection started.
        MainActivity main = (MainActivity) host.launch(MainActivity.class, new Intent());
        main.selectItem(position);
        host.follow();
        return main;
    }

    /**
     * Sets the text directly, so no key events or input method run.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void choose(Activity a, int id, int item) {
        ((Spinner) a.findViewById(id)).setSelection(item);
        // Spinner selection callbacks are posted to the main looper, so idling it lets the form
        // react to the chosen item before the next field is typed.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Taps "show on map" (and the online or offline row of the choice dialog), waits for the geocoder. */
    Activity search(Activity a, int row) throws Exception {
        a.findViewById(R.id.linemap).performClick();
        // Row 0 is for screens that show no online/offline choice dialog, such as
        // AdvancedSearch_activity; any other value is the id of the row clicked in that dialog.
        if (row != 0) {
            Host.dialog().findViewById(row).performClick();
        }
        // Polls at most 250 times 20 ms, about 5 s, while a ProgressDialog is the latest dialog
        // and still showing; the idle delivers posted results to the main thread. No timeout is
        // asserted here; the caller's checks on the returned activity fail instead.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Returns the activity in front afterwards: the map when a place was found, the search
        // screen itself otherwise.
        return host.follow();
    }

    static void assertMapAt(Activity map, double lat, double lng, int zoom) {
        assertTrue(map instanceof stempa6);
        // The intent carries degrees times a million as ints, so 35.701411 must arrive as 35701411
        // within 10, that is within 0.00001 degrees.
        assertEquals(lat * 1E6, map.getIntent().getIntExtra("lat", 0), 10);
        assertEquals(lng * 1E6, map.getIntent().getIntExtra("long", 0), 10);
        assertEquals(zoom, map.getIntent().getIntExtra("zoommm", 0));
    }

    @Test
    public void eachSearchScreenOpensTheMapAtTheFoundPlace() throws Exception {
        MainActivity main = menu(4);
        // The street form's spinner has five entries; item 1 is the one chosen below.
        assertEquals(5, ((Spinner) main.findViewById(R.id.spinner2)).getCount());
        type(main, R.id.edit_country, "Iran");
        type(main, R.id.edit_ostan, "Tehran");
        type(main, R.id.edit_city, "Tehran");
        choose(main, R.id.spinner2, 1);
        type(main, R.id.edit_street, "Azadi");
        // Taken through the dialog's online row, Azadi Street in Tehran must open the map at these
        // coordinates at zoom 13.
        assertMapAt(search(main, R.id.online), 35.701411, 51.358123, 13);

        main = menu(5);
        type(main, R.id.edit_country, "Iran");
        type(main, R.id.edit_ostan, "Tehran");
        type(main, R.id.edit_city, "Tehran");
        choose(main, R.id.spinnerloc, 4); // University: the place, not the province of the same name
        type(main, R.id.edit_placename, "Tehran");
        assertMapAt(search(main, R.id.online), 35.702940, 51.395580, 13);

        main = menu(12);
        type(main, R.id.edit_country, "France");
        type(main, R.id.edit_city, "Paris");
        type(main, R.id.edit_street, "Champs-Elysees");
        // Position 12 is searched through the offline row.
        assertMapAt(search(main, R.id.offline), 48.869867, 2.307077, 13);
    }

    @Test
    public void unknownAddressOpensNoMapAndEmptyFormsAskForData() throws Exception {
        Activity screen = host.launch(AdvancedSearch_activity.class, new Intent());
        type(screen, R.id.edit_country, "Atlantis");
        type(screen, R.id.edit_ostan, "Poseidonia");
        // An address that cannot be found leaves the search screen in front and the progress
        // dialog closed.
        assertTrue(search(screen, 0) instanceof AdvancedSearch_activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen = host.launch(AddressFinder_activity.class, new Intent());
        screen.findViewById(R.id.linemap).performClick();
        // With nothing typed, show-on-map only toasts the enterdata string; a null
        // getNextStartedActivity shows that no intent went out.
        assertEquals(screen.getString(R.string.enterdata), Host.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savedPlaceIsListedAndOpensOnTheMap() throws Exception {
        MainActivity main = menu(4);
        type(main, R.id.edit_country, "Iran");
        type(main, R.id.edit_ostan, "Tehran");
        type(main, R.id.edit_city, "Pardis");
        choose(main, R.id.spinner1, 0);
        type(main, R.id.edit_phase, "2");
        // Ticking checkBox1 before the search saves the found place, which the list at drawer
        // position 9 then shows.
        main.findViewById(R.id.checkBox1).performClick();
        assertMapAt(search(main, R.id.online), 35.730251, 51.818732, 13);

        menu(9);
        ListView listView = (ListView) host.current().findViewById(R.id.listView1);
        // populateItems makes the ListView create its child rows, so getChildAt returns rows
        // without a layout pass.
        shadowOf(listView).populateItems();
        assertEquals(1, listView.getAdapter().getCount());
        // The row's first text joins phase, city, province and country in that order, the reverse
        // of the order the fields were typed.
        assertEquals("Phase 2, Pardis, Tehran, Iran", Host.texts(listView.getChildAt(0)).get(0));
        // The row's image opens the map at the saved coordinates and zoom.
        listView.getChildAt(0).findViewById(R.id.imview).performClick();
        assertMapAt(host.follow(), 35.730251, 51.818732, 13);
    }

    @Test
    public void withoutNetworkTheSearchOffersWifiAndMobileData() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the mobile and the wifi network are reported disconnected, so every network check
        // fails.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setAddNetworkFailure(); // as a device, refuse the listeners' configuration without SSID

        MainActivity main = menu(4);
        type(main, R.id.edit_country, "Iran");
        // The offline row still checks the network: with none, the form stays in front and an
        // alert with the internetalarmoff message appears instead of a map.
        assertTrue(search(main, R.id.offline) instanceof MainActivity);
        AlertDialog alert = (AlertDialog) Host.dialog();
        assertEquals(main.getString(R.string.internetalarmoff), shadowOf(alert).getMessage());
        // The negative button turns wifi on; the looper is idled so the click's handler runs
        // before the checks.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
        assertFalse(shadowOf(wifi).getLastEnabledNetwork().second); // the saved networks stay enabled

        wifi.setWifiEnabled(false);
        // Wifi is switched off again so the second screen's alert also finds it off.
        Activity screen = host.launch(AdvancedSearch_activity.class, new Intent());
        type(screen, R.id.edit_country, "Iran");
        type(screen, R.id.edit_ostan, "Tehran");
        assertTrue(search(screen, 0) instanceof AdvancedSearch_activity);
        alert = (AlertDialog) Host.dialog();
        // The advanced search screen shows the internetalarmon message for the same condition.
        assertEquals(screen.getString(R.string.internetalarmon), shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(wifi.isWifiEnabled());
        assertFalse(shadowOf(wifi).getLastEnabledNetwork().second); // the saved networks stay enabled
        // Neutral is clicked, then positive; after both clicks and an idle, no dialog remains.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Host.dialog());
    }

    @Test
    public void searchFormsComeBackAfterARestore() throws Exception {
        for (int position : new int[] {4, 5, 12}) {
            menu(position);
            // the system makes the form anew from the saved state, as after the process was killed
            MainActivity restored = (MainActivity) host.activities.get(host.activities.size() - 1).recreate().get();
            ShadowLooper.idleMainLooper();
            // Each recreated form's listView1 again holds 15 entries, so the list is rebuilt after
            // the restore.
            assertEquals(15, ((ListView) restored.findViewById(R.id.listView1)).getAdapter().getCount());
        }
    }

    @Test
    public void locationDatabaseOpensWhereWorldWriteableFilesAreRefused() {
        // From target SDK 24 the platform throws SecurityException for the world-readable and
        // world-writeable file modes, so a non-null database shows that init opens it without
        // them.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        LocationDatabase.init(RuntimeEnvironment.getApplication());
        assertNotNull(LocationDatabase.database);
    }

    @Test
    public void aWifiOnlyDeviceOnWifiCountsAsOnline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile NetworkInfo models a device with no mobile radio; each check must cope
        // with it and report online from the connected wifi alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AbroadAddressFragment.isNetworkAvailable(app));
        assertTrue(AddressFinderFragment.isNetworkAvailable(app));
        assertTrue(AdvancedSearchFragment.isNetworkAvailable(app));
        assertTrue(AddressFinder_activity.isNetworkAvailable(app));
        assertTrue(AdvancedSearch_activity.isNetworkAvailable(app));
        assertTrue(AddressListAdapter.isInternetConnected(app));
        assertTrue(DownloadActivity2.isNetworkAvailable(app));
    }

    @Test
    public void sharedTextGivesLatitudeAndLongitudeInDegrees() throws Exception {
        MainActivity main = (MainActivity) host.launch(MainActivity.class, new Intent());
        // Rows are inserted directly; the ints are degrees times a million, latitude first, then
        // longitude, then zoom.
        CustomLocationDb db = new CustomLocationDb(main);
        db.insert("Rio", -22906847, -43172897, 12);
        db.insert("Tokyo", 35676192, 139650311, 12);
        db.insert("Gulf of Guinea", 9500000, 123456, 3);
        main.selectItem(9);
        ListView listView = (ListView) host.follow().findViewById(R.id.listView1);
        shadowOf(listView).populateItems();
        // Expected texts in list order, newest first: Gulf of Guinea, Tokyo, Rio. The ints are
        // divided by a million, so 123456 gives 0.123456 and 9500000 gives 9.5 with its trailing
        // zeros dropped.
        String[] lng = {"= 0.123456\n", "= 139.650311\n", "= -43.172897\n"};
        String[] lat = {"=9.5", "=35.676192", "=-22.906847"};
        for (int i = 0; i < 3; i++) {
            listView.getChildAt(i).findViewById(R.id.im_share).performClick();
            // The share button starts a chooser whose EXTRA_INTENT carries the text.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            // The longitude follows its label with a space after '=' and ends its line; the
            // latitude ends the whole text, with no space after '='.
            assertTrue(text, text.contains("طول جغرافیایی " + lng[i]));
            assertTrue(text, text.endsWith("عرض جغرافیایی " + lat[i]));
        }
    }
}
