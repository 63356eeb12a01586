/*
 * Robolectric tests for DownloaderService. Before each test, stub and tile servers are started,
 * the service is created and bound, and a Recorder is registered through the remote interface.
 * Downloads are started with extras for the region, zooms, map id and name. The service reports
 * back on its worker thread as info, progress and finished events, which the Recorder keeps as
 * text. Tests poll until an expected last event arrives, then compare the whole event list, and
 * the static tile-range maths is checked directly.
 */
package com.map.mylib.mcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ir.at.smap.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tileserver.TileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {
    /**
     * The region is given in E6 as two latitude/longitude corners: north-west (35.76, 51.30)
     * first, then south-east.
     */
    static final int[] TEHRAN = {35760000, 51300000, 35640000, 51450000};

    /** Keeps each event as text: "info n", "x,y,z done errors", "finished". */
    static class Recorder extends IDownloaderCallback.Stub {
        /**
         * The callbacks come from the service's worker thread, so each event is added under the
         * recorder's lock.
         */
        final List<String> events = new ArrayList<String>();

        public synchronized void onFinished() {
            events.add("finished");
        }

        public synchronized void onProgress(int done, int errors, int x, int y, int zoom) {
            events.add(x + "," + y + "," + zoom + " " + done + " " + errors);
        }

        public synchronized void onTaskInfo(int tiles, long time, String name, String mapId, int a,
                int b, int first, int last, int total) {
            events.add("info " + tiles + " " + name);
        }

        /**
         * An empty list gives "" so that await can compare it without a check.
         */
        synchronized String last() {
            return events.isEmpty() ? "" : events.get(events.size() - 1);
        }
    }

    DownloaderService service;
    Recorder recorder = new Recorder();

    @Before
    public void start() throws Exception {
        StubServers.start();
        TileServer.start();
        // The recorder is registered before any download starts, so the first info event is
        // caught.
        service = Robolectric.buildService(DownloaderService.class).create().get();
        IRemoteService.Stub.asInterface(service.onBind(new Intent())).registerCallback(recorder);
    }

    void download(String mapId, int... zooms) {
        service.onStartCommand(new Intent().putExtra("COORD", TEHRAN).putExtra("ZOOM", zooms)
                .putExtra("MAPID", mapId).putExtra("Mymapname", "Tehran"), 0, 1);
    }

    void await(String lastEvent) throws Exception {
        // The wait polls for at most 500 × 20 ms = 10 s. It returns quietly on timeout, and the
        // assertion that follows then fails.
        for (int i = 0; i < 500 && !recorder.last().equals(lastEvent); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void tileRangeCoversTheRegionWhicheverCornersComeFirst() {
        // At zoom 10 the range spans x 657–658 and y 402–403, which is 2×2 = 4 tiles. Swapped
        // corners give the same range. Zooms 10, 11 and 12 give 4 + 4 + 9 = 17 tiles.
        assertArrayEquals(new int[] {657, 402, 658, 403}, DownloaderService.getTileRange(TEHRAN, 10));
        assertArrayEquals(new int[] {657, 402, 658, 403}, DownloaderService.getTileRange(
                new int[] {35640000, 51450000, 35760000, 51300000}, 10));
        assertEquals(4 + 4 + 9, DownloaderService.getTileCount(TEHRAN, new int[] {10, 11, 12}));
    }

    @Test
    public void downloadReportsEveryTileRowByRowThenFinishes() throws Exception {
        download("googlemap", 10);
        await("finished");
        // x varies fastest within each row of y. The done count rises from 1 to 4 with no errors.
        assertEquals("[info 4 Tehran, 657,402,10 1 0, 658,402,10 2 0, 657,403,10 3 0, 658,403,10 4 0,"
                + " finished]", recorder.events.toString());
    }

    @Test
    public void unknownMapFailsEveryTile() throws Exception {
        download("nosuchmap", 10);
        await("finished");
        // With an unknown map id, the last tile reports 4 done and 4 errors.
        assertTrue(recorder.events.toString(), recorder.events.contains("658,403,10 4 4"));
    }

    @Test
    public void aStartRefusedForNoZoomReportsNoEarlierDownload() throws Exception {
        download("googlemap", 10);
        // The first download's worker is joined before the zoom-less start. A callback registered
        // after that start receives nothing.
        service.worker.join();
        download("googlemap");
        Recorder later = new Recorder();
        IRemoteService.Stub.asInterface(service.onBind(new Intent())).registerCallback(later);
        assertEquals("[]", later.events.toString());
    }

    @Test
    public void stopEndsTheDownloadWithoutFinishing() throws Exception {
        download("googlemap", 15, 16);
        // The test waits for at least three events (the info event and two progress events) so
        // that the download is running before it is destroyed.
        for (int i = 0; i < 500 && recorder.events.size() < 3; i++) {
            Thread.sleep(20);
        }
        service.onDestroy();
        Thread.sleep(500);
        // The event count must stay the same across a further 500 ms, stay below the tile total
        // for zooms 15 and 16, and never include finished.
        int count = recorder.events.size();
        Thread.sleep(500);
        assertEquals(count, recorder.events.size());
        assertTrue(recorder.events.size() < DownloaderService.getTileCount(TEHRAN, new int[] {15, 16}));
        assertTrue(!recorder.events.contains("finished"));
    }
}
