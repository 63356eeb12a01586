/*
 * Drives the offline-area flow under Robolectric: a selector screen is launched directly or
 * through the main menu, an area is optionally dragged out, named and confirmed in a dialog, and
 * the started DownloaderActivity is followed until its finished flag is set. The shared Host
 * launches activities, and follow() moves host.current() to whatever activity was started last.
 * await repeats follow between polls of a condition. Each test restarts the stub servers and the
 * tile server and reinitialises LocationDatabase before Host creates its services. Results are
 * read back from tblmymap, the downloaded-maps list, the reopened map, and the dialogs or windows
 * shown.
 */
package com.map.mylib.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.map.mylib.stempa6;
import com.map.mylib.view.MapView;
import com.map.mylib.view.OverlayMapView;

import ir.at.mapm.DownloadActivity2;
import ir.at.mapm.LocationDatabase;
import ir.at.mapm.list_dowloaded_ownmap_acty;
import ir.at.smap.Host;
import ir.at.smap.MainActivity;
import ir.at.smap.R;
import ir.at.smap.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import tileserver.TileServer;

@RunWith(RobolectricTestRunner.class)
public class AreaSelectorActivityTest {
    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        StubServers.start();
        TileServer.start();
        // These fields are static, so they are set again before every test; database is cleared
        // before init so no reference from an earlier test is left in it when init runs.
        DownloadActivity2.canNavigate = true;
        LocationDatabase.database = null;
        LocationDatabase.init(app);
        host.createServices();
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, so it waits about ten seconds plus the time spent
     * in follow. Calling follow each round lets a newly started activity become host.current()
     * while waiting. The last call of done decides the result, and the test fails with "timed out"
     * if it is still false.
     */
    void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            host.follow();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Opened as the menu's position 2 opens it. */
    AreaSelectorActivity selector() {
        // ZoomLevel 5 given here is what the first test later expects in the zoomarr column ("5")
        // and as the reopened map's zoom level.
        Intent i = new Intent(app, AreaSelectorActivity.class).putExtra("new", true)
                .putExtra("MapName", app.getString(R.string.my_map_id_takro))
                .putExtra("Latitude", 34634780).putExtra("Longitude", 50933496).putExtra("ZoomLevel", 5);
        return (AreaSelectorActivity) host.launch(AreaSelectorActivity.class, i);
    }

    /** Names the area and confirms the download in the dialog. */
    static void download(AreaSelectorActivity a, String name) {
        ((EditText) a.findViewById(R.id.name)).setText(name);
        a.findViewById(R.id.download).performClick();
        // Clicking download shows a dialog, and btnsend in that latest dialog confirms it. Idling
        // the main looper afterwards runs work posted by the confirm, so a started activity or an
        // alert is in place before the caller checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsend).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Events of one gesture must share the same down time and differ only in event time. Meta
     * state is 0.
     */
    static void touch(View v, int action, long down, long at, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /**
     * Returns the texts of the view most recently added to the window manager, which is where a
     * message shown after an action appears.
     */
    static List<String> windowTexts() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return Host.texts(views.get(views.size() - 1));
    }

    @Test
    public void selectedNamedAreaDownloadsThenIsListedAndOpensOnTheMap() throws Exception {
        AreaSelectorActivity a = selector();
        // With selection on, the drag below outlines a 300 by 120 pixel rectangle centred on the
        // view.
        a.findViewById(R.id.select).performClick();
        // drawn from the lower right up to the upper left
        OverlayMapView v = ((MapView) a.findViewById(R.id.map)).getTileView();
        int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, cx + 150, cy + 60);
        touch(v, MotionEvent.ACTION_MOVE, t, t + 50, cx - 150, cy - 60);
        touch(v, MotionEvent.ACTION_UP, t, t + 60, cx - 150, cy - 60);
        // the label counts the rectangle on screen, as the confirm dialog does
        String label = a.infoText.getText().toString();
        download(a, "Azadi");
        // The label is still the same text after the confirm, so the dialog's confirmation did not
        // change what it shows.
        assertEquals(a.infoText.getText().toString(), label);

        await(() -> host.current() instanceof DownloaderActivity
                && ((DownloaderActivity) host.current()).finished);
        DownloaderActivity d = (DownloaderActivity) host.current();
        int[] c = d.getIntent().getIntArrayExtra("COORD");
        // Although the drag ran from lower right to upper left, COORD comes out ordered: c[0] >
        // c[2] as latitudes and c[1] < c[3] as longitudes. The overlay corners checked next take
        // corner 0's latitude from c[0] and corner 1's longitude from c[3].
        assertTrue(c[0] > c[2] && c[1] < c[3]);
        // the region overlay outlines the region; drawing the screen runs it
        assertEquals(c[0], d.selectionOverlay.corners[0].latitudeE6);
        assertEquals(c[3], d.selectionOverlay.corners[1].longitudeE6);
        // Renders the whole window into an off-screen 480 by 800 bitmap so the overlay's draw code
        // runs; the test only needs it not to throw.
        d.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        Cursor row = LocationDatabase.database.rawQuery(
                "select mapname, zoomarr, Lat, Longitude from tblmymap", null);
        assertTrue(row.moveToFirst());
        assertEquals("Azadi", row.getString(0));
        assertEquals("5", row.getString(1));
        int lat = row.getInt(2), lon = row.getInt(3);
        // The saved point must lie strictly inside the downloaded rectangle, not on one of its
        // edges.
        assertTrue(c[2] < lat && lat < c[0] && c[1] < lon && lon < c[3]);

        list_dowloaded_ownmap_acty list = (list_dowloaded_ownmap_acty) host.launch(
                list_dowloaded_ownmap_acty.class, new Intent(app, list_dowloaded_ownmap_acty.class));
        View first = ((ListView) list.findViewById(R.id.listView1)).getChildAt(0);
        assertTrue(Host.texts(first).toString().contains("Azadi"));
        // The row's child with id 0 opens the saved area; follow then makes the resulting stempa6
        // current.
        first.findViewById(0).performClick();
        host.follow();
        assertTrue(host.current() instanceof stempa6);
        MapView map = (MapView) host.current().findViewById(R.id.main);
        assertEquals(lat, map.getMapCenter().latitudeE6);
        assertEquals(lon, map.getMapCenter().longitudeE6);
        assertEquals(5, map.getZoomLevel());
    }

    @Test
    public void eachFinishedDownloadSavesItsOwnAreaOnce() throws Exception {
        MainActivity home = (MainActivity) host.launch(MainActivity.class, new Intent());
        for (String name : new String[] { "Karaj", "Qom" }) {
            home.selectItem(2); // the download screen before is left
            download((AreaSelectorActivity) host.follow(), name);
            // The activity is captured in a final local because host.current() can change while
            // await calls follow.
            final DownloaderActivity d = (DownloaderActivity) host.follow();
            await(() -> d.finished);
        }
        Cursor rows = LocationDatabase.database.rawQuery("select mapname from tblmymap", null);
        // Two downloads must leave exactly two rows, so the second download neither repeats nor
        // drops the first one's row.
        assertEquals(2, rows.getCount());
    }

    @Test
    public void oneLetterNameIsRefusedAndWithoutNetworkTheAlertsShow() throws Exception {
        AreaSelectorActivity a = selector();
        download(a, "A");
        // A one-letter name shows the R.string.ddddd text in the newest window and leaves the
        // selector open.
        assertTrue(windowTexts().contains(a.getString(R.string.ddddd)));
        assertFalse(a.isFinishing());

        // Wi-Fi off on a device without mobile data
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        // A null entry for TYPE_MOBILE leaves no mobile network at all, not just a disconnected
        // one.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        download(a, "Azadi");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.message_internet), shadowOf(alert).getMessage().toString());
        assertFalse(a.isFinishing());

        final DownloadActivity2 d = (DownloadActivity2) host.launch(DownloadActivity2.class,
                new Intent(app, DownloadActivity2.class));
        final ListView rows = (ListView) d.findViewById(R.id.listView1);
        // The list fills on its own schedule, so the test waits for all three rows before
        // clicking.
        await(() -> rows.getChildCount() == 3);
        rows.getChildAt(0).findViewById(0).performClick();
        Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The alert must be a new one still showing, not the one kept from the selector.
        assertTrue(shown != alert && shown.isShowing());
        assertEquals(a.getString(R.string.message_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // losing the connection while a download runs
        app.getSharedPreferences("smartmap", 0).edit().putInt("start_downloaded", 22).commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Advances the main looper by three seconds so delayed work posted by the broadcast runs
        // before the window is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(windowTexts().contains(a.getString(R.string.eroor_internet_message1)));
    }
}
