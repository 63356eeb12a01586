/*
 * Checks MainActivity's home screen through Host: each test gets a new Host, which clears the
 * leftover toast queue, creates the manifest services and only then launches MainActivity, so any
 * service it binds already has a binder. Tests pick entries with selectItem or taps, press back,
 * open and close the drawer, read the "smartmap" preferences and the action bar title, and use
 * follow() to see which activity an entry started.
 */
package ir.at.smap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.map.mylib.ptempa6;
import com.map.mylib.stempa6;

import ir.at.mapm.DownloadActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Host host;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        host = new Host();
        host.createServices();
        activity = (MainActivity) host.launch(MainActivity.class, new Intent());
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read emtiaz and noskheyejadid from this file.
        return activity.getSharedPreferences("smartmap", 0);
    }

    @Test
    public void homeListsFifteenEntriesAndATapOpensItsScreen() throws Exception {
        ListView grid = (ListView) activity.findViewById(R.id.listView1);
        // The main looper is idled first, so work the screen posted while starting has run before
        // the adapters are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals(15, ((ListView) activity.findViewById(R.id.drawer_list)).getAdapter().getCount());
        shadowOf(grid).performItemClick(7); // row 7 is position 8
        // follow pauses MainActivity and launches the activity the click started, which for this
        // row must be stempa6.
        Activity shown = host.follow();
        assertTrue(shown instanceof stempa6);
    }

    @Test
    public void backShowsTheExitDialogAndReturnsToTheGridFromASearchScreen() {
        activity.selectItem(4);
        // From a search screen, back only returns to the grid: no dialog shows, and the fragment
        // change appears once the looper has run.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(Host.dialog());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GridFragment);
        // On the grid, back opens the exit dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog d = Host.dialog();
        assertNotNull(d);
        assertFalse(Host.texts(d.getWindow().getDecorView()).contains("Other apps")); // nothing handles it
        d.findViewById(R.id.btnexit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingUnlocksPositionSix() throws Exception {
        activity.selectItem(6);
        Dialog rate = Host.dialog();
        assertNotNull(rate);
        // Sending a rating sets emtiaz to 44 and starts the store link; this test takes that
        // Intent off the queue itself.
        rate.findViewById(R.id.btnsend).performClick();
        assertEquals(44, prefs().getInt("emtiaz", 0));
        assertEquals("market://details?id=ir.at.smap",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The pause and resume bring MainActivity back as after the store and move emtiaz from 44
        // to 33; only then does entry 6 start DownloadActivity2.
        host.activities.get(0).pause().resume(); // back from the store
        assertEquals(33, prefs().getInt("emtiaz", 0));
        activity.selectItem(6);
        assertTrue(host.follow() instanceof DownloadActivity2);
    }

    @Test
    public void newVersionDialogButtonWritesItsPreference() {
        activity.selectItem(15);
        Dialog d = Host.dialog();
        d.findViewById(R.id.btnexit).performClick();
        // The button sets noskheyejadid to 22 and dismisses the dialog.
        assertEquals(22, prefs().getInt("noskheyejadid", 0));
        assertTrue(!d.isShowing());
    }

    @Test
    public void travelModesOpenOnAWifiOnlyDeviceAndNotOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network and Wi-Fi disconnected the device is offline, so entry 10 starts
        // nothing and the grid's title remains after the drawer closes.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        activity.selectItem(10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        activity.drawerLayout.openDrawer(activity.drawerContainer, false);
        activity.drawerLayout.closeDrawer(activity.drawerContainer, false);
        assertEquals("Smart Map", activity.getSupportActionBar().getTitle()); // the grid's, not the entry's
        // Once Wi-Fi connects, still without a mobile network, entry 10 starts ptempa6.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        activity.selectItem(10);
        assertTrue(host.follow() instanceof ptempa6);
    }

    @Test
    public void homeScreenSurvivesATurn() {
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange either hands the change to the running activity or recreates it; the
        // same instance in the controller shows it was not recreated.
        host.activities.get(0).configurationChange();
        assertSame(activity, host.activities.get(0).get());
    }

    @Test
    public void homeListComesBackOnceAfterARestoreAndANewView() {
        // the system makes the fragment anew from the saved state, as after the process was killed
        MainActivity restored = (MainActivity) host.activities.get(0).recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(15, ((ListView) restored.findViewById(R.id.listView1)).getAdapter().getCount());
        // the same fragment makes its view a second time
        FragmentManager fm = restored.getSupportFragmentManager();
        Fragment grid = fm.findFragmentById(R.id.content_frame);
        // Detaching and attaching the same fragment with commitNow destroys and remakes its view
        // without a new fragment, and the count must still be 15.
        fm.beginTransaction().detach(grid).commitNow();
        fm.beginTransaction().attach(grid).commitNow();
        assertEquals(15, ((ListView) restored.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void closingTheDrawerRestoresTheTitle() {
        activity.selectItem(4);
        ShadowLooper.idleMainLooper();
        // Drawers open and close without animation, so the title changes at once: "Menu" while
        // open, the entry's title after closing, and the grid's title again once entry 0 is
        // chosen.
        activity.drawerLayout.openDrawer(activity.drawerContainer, false);
        assertEquals("Menu", activity.getSupportActionBar().getTitle());
        activity.drawerLayout.closeDrawer(activity.drawerContainer, false);
        assertEquals("Address finder", activity.getSupportActionBar().getTitle());
        activity.selectItem(0);
        activity.drawerLayout.openDrawer(activity.drawerContainer, false);
        activity.drawerLayout.closeDrawer(activity.drawerContainer, false);
        assertEquals("Smart Map", activity.getSupportActionBar().getTitle());
    }
}
