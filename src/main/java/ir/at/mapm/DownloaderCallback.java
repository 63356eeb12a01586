/*
 * Receives the download service's callbacks through the IDownloaderCallback binder stub and turns
 * each one into a message on activity.uiHandler, so DownloadMessageHandler does the UI work.
 * Counts and the start time travel in a Bundle under the keys cnt, errcnt and time, which that
 * handler reads back.
 */
package ir.at.mapm;

import android.os.Bundle;
import android.os.Message;

import com.map.mylib.mcs.IDownloaderCallback;

final class DownloaderCallback extends IDownloaderCallback.Stub {

	final DownloadActivity2 activity;

	DownloaderCallback(DownloadActivity2 downloadActivity2) {
		activity = downloadActivity2;
	}

	@Override
	public final void onFinished() {
		if (activity.uiHandler != null) {

			Message m = activity.uiHandler.obtainMessage(ir.at.smap.R.id.done);
			activity.uiHandler.sendMessage(m);

		}
	}

	@Override
	public final void onProgress(int cnt, int errCnt, int size, int totalTileCount, int sizeDownl) {
		Bundle b = new Bundle();
		b.putInt("cnt", cnt);
		b.putInt("errcnt", errCnt);

		Message m = activity.uiHandler.obtainMessage(ir.at.smap.R.id.tile_done, b);
		activity.uiHandler.sendMessage(m);
	}

	@Override
	public final void onTaskInfo(int tileCount, long startTime, String name, String regionName,
	                             int blockNumber2, int retryLimit, int startzoom, int endZoom,
	                             int totalTileCount) {
		Bundle b = new Bundle();
		b.putInt("cnt", tileCount);
		b.putLong("time", startTime);
		activity.currentName = name;
		// finished becomes true only when the service reports an empty task name; the comparison
		// ignores case.
		activity.finished = activity.currentName.equalsIgnoreCase("");




		Message m = activity.uiHandler.obtainMessage(ir.at.smap.R.id.download_start, b);
		activity.uiHandler.sendMessage(m);
	}
}
