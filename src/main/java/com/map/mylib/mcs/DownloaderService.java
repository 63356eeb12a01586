/*
 * One worker thread runs download at a time, and onStartCommand refuses a start while that thread
 * is alive. State shared by the binder threads, the worker and the main thread (worker, informed,
 * finished and the task fields) is guarded by the service's monitor, which report,
 * registerCallback, onStartCommand, onDestroy and running all take. The worker calls running()
 * before each tile, so clearing worker in onDestroy stops the loop at the next tile; the tile
 * files are then released and no finished event is sent.
 */
package com.map.mylib.mcs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.map.mylib.tiles.TileSource;

import ir.at.smap.R;

import org.andnav.osm.views.util.Util;

/**
 * The app's download service (action R.string.drdrdr, bound as IRemoteService). A start with the
 * extras ZOOM (zoom levels), COORD (a region's corners as lat, lon, lat, lon in microdegrees),
 * MAPID (the map to fetch from) and Mymapname / OFFLINEMAPNAME fetches every tile of the region at
 * each zoom, row by row, from the map's TileSource into the offline tile file (the map
 * R.string.my_map_id_takro), which the map screens then read. It reports to the registered
 * callbacks: onTaskInfo(tiles, start time, name, map id, 0, 0, first zoom, last zoom, tiles), then
 * onProgress(tiles done, failed tiles, tile x, tile y, zoom) per tile and onFinished() at the end.
 * A client registering later gets onTaskInfo, and onFinished when the download is over.
 * stopService ends the download without onFinished.
 */
public class DownloaderService extends Service {
	/**
	 * RemoteCallbackList drops a callback on its own when the client's process dies.
	 */
	final RemoteCallbackList<IDownloaderCallback> callbacks = new RemoteCallbackList<IDownloaderCallback>();
	Thread worker;
	/**
	 * informed means task info has been broadcast for the current task; finished means the last
	 * broadcast event was the end.
	 */
	boolean informed, finished;
	int tileCount;
	long startTime;
	String mapName = "", mapId = "";
	int[] zooms;

	final IRemoteService.Stub binder = new IRemoteService.Stub() {
		@Override
		public void registerCallback(IDownloaderCallback callback) throws RemoteException {
			synchronized (DownloaderService.this) {
				if (callback == null)
					return;
				callbacks.register(callback);
				// a client that binds after the start learns the download, and its end if it is over
				if (informed)
					callback.onTaskInfo(tileCount, startTime, mapName, mapId, 0, 0, zooms[0],
							zooms[zooms.length - 1], tileCount);
				if (finished)
					callback.onFinished();
			}
		}

		@Override
		public void unregisterCallback(IDownloaderCallback callback) {
			if (callback != null)
				callbacks.unregister(callback);
		}
	};

	/** The tiles of a region at a zoom: {first column, first row, last column, last row}. */
	public static int[] getTileRange(int[] coord, int zoom) {
		// The larger latitude and smaller longitude form the north-west corner whatever order the
		// corners come in; index 1 of each result is returned as the column and index 0 as the
		// row.
		int[] nw = Util.getMapTileFromCoordinates(Math.max(coord[0], coord[2]), Math.min(coord[1], coord[3]), zoom, 1);
		int[] se = Util.getMapTileFromCoordinates(Math.min(coord[0], coord[2]), Math.max(coord[1], coord[3]), zoom, 1);
		return new int[] { nw[1], nw[0], se[1], se[0] };
	}

	/**
	 * Adds width times height of each zoom's range: a range {10, 20, 12, 21} counts 3 by 2, 6
	 * tiles. A zoom listed twice is counted twice.
	 */
	public static int getTileCount(int[] coord, int[] zooms) {
		int count = 0;
		for (int zoom : zooms) {
			int[] r = getTileRange(coord, zoom);
			count += (r[2] - r[0] + 1) * (r[3] - r[1] + 1);
		}
		return count;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// a download that is over is no longer reported, even when this start is refused
		if (worker == null || !worker.isAlive())
			informed = finished = false;
		// Refused when there is no intent, a download is still running, or ZOOM is missing or
		// empty; COORD is not checked here.
		if (intent == null || worker != null && worker.isAlive()
				|| intent.getIntArrayExtra("ZOOM") == null || intent.getIntArrayExtra("ZOOM").length == 0)
			return START_NOT_STICKY;
		final int[] coord = intent.getIntArrayExtra("COORD");
		zooms = intent.getIntArrayExtra("ZOOM");
		mapId = intent.getStringExtra("MAPID");
		mapName = intent.getStringExtra("Mymapname");
		if (mapName == null)
			mapName = "" + intent.getStringExtra("OFFLINEMAPNAME");
		// Counted before the worker starts so the first task info can carry the total.
		tileCount = getTileCount(coord, zooms);
		startTime = System.currentTimeMillis();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				download(coord);
			}
		}, "DownloaderService");
		worker.start();
		return START_NOT_STICKY;
	}

	@Override
	public synchronized void onDestroy() {
		// With worker cleared, running() turns false in the old worker, which stops its tile loop
		// and skips the end report.
		worker = null;
		informed = finished = false;
		super.onDestroy();
	}

	synchronized boolean running() {
		// True only on the thread of the current task, so a thread whose worker field was cleared
		// sees false.
		return worker == Thread.currentThread();
	}

	void download(int[] coord) {
		TileSource file = null, source = null;
		try {
			String offlineId = getString(R.string.my_map_id_takro);
			file = new TileSource(this, offlineId);
			// When the requested map is the offline file itself, one source both reads and writes
			// the tiles and is released only once below.
			source = offlineId.equals(mapId) ? file : new TileSource(this, mapId);
		} catch (Exception e) {
			// every tile then fails, and the clients stop at the run of failures
		}
		report(0, 0, 0, 0, 0, 0);
		int done = 0, errors = 0;
		for (int zoom : zooms) {
			int[] r = getTileRange(coord, zoom);
			// running() is checked per tile, so a stop takes effect after at most one more tile.
			for (int y = r[1]; y <= r[3] && running(); y++)
				for (int x = r[0]; x <= r[2] && running(); x++) {
					try {
						// A failed fetch or write counts as an error but still as done, so a full
						// run's done always reaches tileCount.
						file.putTile(x, y, zoom, source.fetchTile(x, y, zoom));
					} catch (Exception e) {
						errors++;
					}
					done++;
					report(1, done, errors, x, y, zoom);
				}
		}
		if (source != null && source != file)
			source.release();
		if (file != null)
			file.release();
		// Only a worker that is still current reports the end and stops the service.
		if (running()) {
			report(2, done, errors, 0, 0, 0);
			stopSelf();
		}
	}

	/** Sends one event (0 task info, 1 progress, 2 finished) to every registered callback. */
	synchronized void report(int event, int done, int errors, int x, int y, int zoom) {
		// Every event marks informed, while finished holds only after event 2, so a client
		// registering late gets onFinished only once the end was broadcast.
		informed = true;
		finished = event == 2;
		// beginBroadcast and finishBroadcast must pair; a client that throws RemoteException is
		// skipped and the rest still get the event.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				IDownloaderCallback c = callbacks.getBroadcastItem(i);
				if (event == 0)
					c.onTaskInfo(tileCount, startTime, mapName, mapId, 0, 0, zooms[0],
							zooms[zooms.length - 1], tileCount);
				else if (event == 1)
					c.onProgress(done, errors, x, y, zoom);
				else
					c.onFinished();
			} catch (RemoteException e) {
			}
		}
		callbacks.finishBroadcast();
	}
}
