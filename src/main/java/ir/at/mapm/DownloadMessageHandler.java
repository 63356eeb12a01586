/*
 * Applies download-service events on the UI thread. DownloaderCallback posts done, download_start
 * and tile_done messages here, and this handler updates the activity's progress bar, text and
 * preference flags. download_start has to come before any tile_done, because it cancels the start
 * timeout and sets tileCount, which the percent divides by. start_downloaded is set to 22 on start
 * and to 11 on done. error_bool_ decides whether progress is drawn and whether done reports
 * success.
 */
package ir.at.mapm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class DownloadMessageHandler extends Handler {
	final DownloadActivity2 activity;

	DownloadMessageHandler(DownloadActivity2 downloadActivity2) {
		activity = downloadActivity2;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == ir.at.smap.R.id.done) {
			activity.setProgressVisible(false);
			activity.prefs.edit().putInt("start_downloaded", 11).commit();
			// Only error_bool_ equal to 11 counts as success; 22, written after a stall, or an
			// unset value (default 0) leads to the error message.
			if (activity.prefs.getInt("error_bool_", 0) == 11) {
				activity.showDownloadComplete(DownloadActivity2.selectedPosition);
			} else {
				activity.showErrorTenMessage();
			}

		} else if (msg.what == ir.at.smap.R.id.download_start) {
			Bundle b = (Bundle) msg.obj;
			// the service answered, so the start timeout is over
			activity.timer.cancel();
			activity.tileCount = b.getInt("cnt");
			activity.startTime = b.getLong("time");
			activity.setProgressVisible(true);
			activity.progressBar.setProgress(0);
			activity.paused = false;
			activity.prefs.edit().putInt("start_downloaded", 22).commit();
			// The maximum is the total tile count, so setProgress(cnt) on each tile_done fills the
			// bar as tiles complete.
			activity.progressBar.setMax(activity.tileCount);

		} else if (msg.what == ir.at.smap.R.id.tile_done) {
			int cnt = ((Bundle) msg.obj).getInt("cnt");
			int errCnt = ((Bundle) msg.obj).getInt("errcnt");
			// checkStall is given the running error count. When it returns true, the flag becomes
			// 22, which also suppresses the progress text below until something sets it back to
			// 11.
			boolean stalled = activity.checkStall(errCnt);
			if (stalled) {
				activity.prefs.edit().putInt("error_bool_", 22).commit();

				activity.showErrorTenMessage();

			}
			if (activity.prefs.getInt("error_bool_", 0) == 11) {
				activity.progressBar.setProgress(cnt);
				// Percent uses integer division, so 50 of 200 tiles shows 25 %. Zoom levels show
				// one-based, first to last, so {10, 14} shows 11-15. selectedPosition is used as the
				// item index.
				activity.percentText.setText(((cnt * 100) / (activity.tileCount)) + " %" + "\n"
						+ activity.getResources().getString(ir.at.smap.R.string.naghshe) + " "
						+
						((DownloadItem) activity.items.get(DownloadActivity2.selectedPosition)).mapName + " "
						+ activity.getResources().getString(ir.at.smap.R.string.ba_bozorgnamay) + ": "
						+
						(((DownloadItem) activity.items.get(DownloadActivity2.selectedPosition)).zoomLevels[0] + 1)
						+ "-"


						+ (((DownloadItem) activity.items.get(DownloadActivity2.selectedPosition)).zoomLevels[((DownloadItem) activity.items
						.get(DownloadActivity2.selectedPosition)).zoomLevels.length - 1] + 1));
			}
		}

	}
}
