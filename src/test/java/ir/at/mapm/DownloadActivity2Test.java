/*
 * Drives DownloadActivity2, the map catalogue, with Host launching its activities and running its
 * services against the servers started by StubServers and TileServer. await lets the host follow
 * started activities and services between polls, so downloads and screen changes run as they would
 * in the app. The tests then read list rows, progress, toasts, started services and shared
 * preferences. Every test starts the servers and the host's services afresh, and TileServer is
 * started again afterwards because one test stops it.
 */
package ir.at.mapm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.map.mylib.mcs.DownloaderService;
import com.map.mylib.stempa6;
import com.map.mylib.tiles.TileSource;
import com.map.mylib.view.MapView;

import ir.at.smap.Host;
import ir.at.smap.R;
import ir.at.smap.StubServers;

import org.andnav.osm.views.util.Util;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import tileserver.TileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivity2Test {
    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        StubServers.start();
        TileServer.start();
        // canNavigate is static, so it is set again before every test instead of carrying over
        // from an earlier one.
        DownloadActivity2.canNavigate = true;
        host.createServices();
    }

    @After
    public void serverBack() throws Exception {
        TileServer.start();
    }

    /** Runs the app (host included) until the condition holds, at most 10 s. */
    void await(Callable<Boolean> done) throws Exception {
        // Up to 500 polls, 20 ms apart (about ten seconds), letting the host follow activity
        // starts and services before each check.
        for (int i = 0; i < 500 && !done.call(); i++) {
            host.follow();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    DownloadActivity2 catalogue() throws Exception {
        final DownloadActivity2 a = (DownloadActivity2) host.launch(DownloadActivity2.class,
                new Intent(app, DownloadActivity2.class));
        // The catalogue is ready once its adapter exists and the list shows three rows.
        await(() -> a.itemAdapter != null && a.listView.getChildCount() == 3);
        return a;
    }

    static DownloadRowHolder row(DownloadActivity2 a, int position) {
        // Each visible row keeps its DownloadRowHolder as the view's tag.
        return (DownloadRowHolder) a.listView.getChildAt(position).getTag();
    }

    @Test
    public void catalogueMapDownloadsThenOpensFromTheTileFileWithTheServerStopped() throws Exception {
        row(catalogue(), 0).stateIcon.performClick();
        await(() -> host.current() instanceof DownloadActivity2
                && ((DownloadActivity2) host.current()).prefs.getInt("start_downloaded", 0) == 11);
        final DownloadActivity2 b = (DownloadActivity2) host.current();
        int[] coord = DownloadActivity2.parseRange4(app.getString(R.string.coordArr0));
        int[] zooms = DownloadActivity2.parseIntArray(app.getString(R.string.zoomArr0));
        // The bar's maximum is the tile count over the zoom list for the first map's coordinate
        // range, and a finished download has filled it.
        assertEquals(DownloaderService.getTileCount(coord, zooms), b.progressBar.getMax());
        assertEquals(b.progressBar.getMax(), b.progressBar.getProgress());
        // 3 is stored for a downloaded map, both in prefs under its name and in its list item.
        assertEquals(3, b.prefs.getInt(b.nameList[0], 0));
        await(() -> b.itemAdapter != null && b.listView.getChildCount() == 3);
        assertEquals(3, ((DownloadItem) b.items.get(0)).state);

        // With the server stopped, the map that opens must take its tiles from the downloaded
        // file.
        TileServer.stop();
        row(b, 0).viewIcon.performClick();
        host.follow();
        final MapView map = (MapView) host.current().findViewById(R.id.main);
        assertTrue(host.current() instanceof stempa6);
        assertEquals(12, map.getZoomLevel());
        // The tile holding these coordinates at zoom 12; getTile takes tile[1] first, then
        // tile[0].
        final int[] tile = Util.getMapTileFromCoordinates(35699773, 51337781, 12, 1);
        await(() -> map.getTileSource().getTile(tile[1], tile[0], 12) != null);
        // A separate TileSource on the downloaded map id reads one zoom 10 tile straight from the
        // file, then releases it.
        TileSource file = new TileSource(app, app.getString(R.string.my_map_id_takro));
        int[] r = DownloaderService.getTileRange(coord, 10);
        assertNotNull(file.readTile(r[2], r[3], 10));
        file.release();
    }

    @Test
    public void buyMapStaysLockedAfterThePurchaseAnswersUnpaid() throws Exception {
        DownloadActivity2 a = catalogue();
        // Row 1 is a map that must be bought, and here the purchase answers unpaid, as the toast
        // shows.
        row(a, 1).stateIcon.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("تراکنش معتبر نمیباشد"));
        // Draining every started service shows that none carried the R.string.drdrdr action. It
        // also empties the queue for the check at the end.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(a.getString(R.string.drdrdr).equals(i.getAction()));
        }
        // State 2 keeps the map locked, in its item and in prefs.
        assertEquals(2, ((DownloadItem) a.items.get(1)).state);
        assertEquals(2, a.prefs.getInt(a.nameList[1], 0));
        assertEquals("map_isfahan", DownloadActivity2.fontTag);
        // Nothing was written under map_isfahan in the appP preferences; -1 is only the default
        // for a missing key.
        assertEquals(-1, app.getSharedPreferences("appP", 0).getInt("map_isfahan", -1));
        // the other rows work again: Tehran starts its download
        row(a, 0).stateIcon.performClick();
        assertEquals(a.getString(R.string.drdrdr),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void aStartedDownloadTheServiceNeverAnswersEndsInTheTimeoutMessage() throws Exception {
        DownloadActivity2 a = (DownloadActivity2) host.launch(DownloadActivity2.class,
                new Intent(app, DownloadActivity2.class).putExtra("state_download_activity", 33));
        // Moving the main looper clock 21 s ahead runs every delayed message due in that time,
        // while the service never answers.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.eroor_timmer_message1), a.percentText.getText().toString());
        assertEquals(22, a.prefs.getInt("error_bool_", 0));
    }

    @Test
    public void aCatalogueErrorClosesTheProgressDialogAndToasts() throws Exception {
        // a map's state stored as text makes the loader fail on its own thread
        app.getSharedPreferences("smartmap", 0).edit().putInt("state_bool", 11)
                .putString(app.getResources().getStringArray(R.array.array_id_id)[0], "x").commit();
        final DownloadActivity2 a = (DownloadActivity2) host.launch(DownloadActivity2.class,
                new Intent(app, DownloadActivity2.class));
        // The loader fails, so the test waits for the progress dialog to close, then expects the
        // error2 toast with the activity still open.
        await(() -> !a.progressDialog.isShowing());
        assertEquals(a.getString(R.string.error2), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
