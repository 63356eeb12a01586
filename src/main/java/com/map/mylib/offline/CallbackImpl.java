/*
 * Runs on a binder thread, so it only packs the arguments into Bundles and posts them to
 * activity.handler, where HandlerImpl applies them on the handler's thread. The message ids are
 * the resource ids done, tile_done and download_start, the same ones HandlerImpl tests.
 */
package com.map.mylib.offline;

import android.os.Bundle;
import android.os.Message;

import com.map.mylib.mcs.IDownloaderCallback;

/**
 * Binder callback of the download service for DownloaderActivity. Each event goes to the
 * activity's handler as a message.
 */
final class CallbackImpl extends IDownloaderCallback.Stub {
	final DownloaderActivity activity;

	CallbackImpl(DownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinished() {
		// Carries no data; HandlerImpl decides the outcome from stored settings.
		activity.handler.sendMessage(activity.handler.obtainMessage(ir.at.smap.R.id.done));
	}

	@Override
	public void onProgress(int cnt, int errCnt, int tileX, int tileY, int zoom) {
		Bundle b = new Bundle();
		b.putInt("cnt", cnt);
		b.putInt("errcnt", errCnt);
		b.putInt("x", tileX);
		b.putInt("y", tileY);
		b.putInt("zoom", zoom);
		activity.handler.sendMessage(activity.handler.obtainMessage(ir.at.smap.R.id.tile_done, b));
	}

	@Override
	public void onTaskInfo(int tileCount, long startTime, String name, String regionName,
			int blockNumber, int retryLimit, int startZoom, int endZoom, int totalTileCount) {
		Bundle b = new Bundle();
		// HandlerImpl reads only the total and the start time, so these two make up the whole
		// payload.
		b.putInt("cnt", tileCount);
		b.putLong("time", startTime);
		activity.handler.sendMessage(activity.handler.obtainMessage(ir.at.smap.R.id.download_start, b));
	}
}
