/*
 * Runs on its looper's thread, fed by CallbackImpl, and writes straight into DownloaderActivity's
 * views and fields. download_start must come first: it sets tileCount, used as the progress
 * maximum and in the count text, and sets up the region overlay from the activity's COORD extra.
 */
package com.map.mylib.offline;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ir.at.smap.R;

import org.andnav.osm.util.GeoPoint;

/**
 * Applies the download service's events to DownloaderActivity: progress, counts, time, the
 * region overlay, and the outcome (saved area or error).
 */
final class HandlerImpl extends Handler {
	final DownloaderActivity activity;
	/**
	 * Total from download_start; it stays 0 until that message arrives.
	 */
	int tileCount;

	HandlerImpl(DownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == R.id.download_start) {
			Bundle b = (Bundle) msg.obj;
			tileCount = b.getInt("cnt");
			activity.startTime = b.getLong("time");
			activity.progressBar.setMax(tileCount);
			// the region outline: COORD holds north, west, south, east
			int[] c = activity.getIntent().getIntArrayExtra("COORD");
			// The overlay is set up in place each time a task starts, a restart included.
			RegionOverlay region = activity.selectionOverlay;
			// c[0],c[1] is the north-west corner and c[2],c[3] the south-east, as
			// AreaSelectorActivity.getRegion built them.
			region.corners = new GeoPoint[] { new GeoPoint(c[0], c[1]),
					new GeoPoint(c[2], c[3]) };
			region.projection = activity.mapView.getTileView().getProjection();
			// Alpha 60 of 255 makes the fill a translucent red.
			region.fillPaint.setColor(Color.argb(60, 255, 0, 0));
			region.strokePaint.setColor(Color.RED);
			region.strokePaint.setStyle(Paint.Style.STROKE);
			region.strokePaint.setStrokeWidth(2);
		} else if (msg.what == R.id.tile_done) {
			Bundle b = (Bundle) msg.obj;
			int cnt = b.getInt("cnt");
			int errCnt = b.getInt("errcnt");
			// When checkZoomStall returns true for this error count, the stopped error shows and
			// the progress views keep their old values.
			if (activity.checkZoomStall(errCnt)) {
				activity.showStoppedError();
				return;
			}
			activity.progressValue = cnt;
			activity.progressBar.setProgress(cnt);
			activity.tileCountView.setText(activity.getString(R.string.area_tiles) + ": " + cnt
					+ "/" + tileCount);
			activity.timeView.setText(activity.getString(R.string.area_time) + ": "
					+ (System.currentTimeMillis() - activity.startTime) / 1000 + " s");
			activity.errorView.setText(activity.getString(R.string.area_errors) + ": " + errCnt);
			activity.selectionOverlay.tileX = b.getInt("x");
			activity.selectionOverlay.tileY = b.getInt("y");
			// The tile the service just finished is stored on the overlay for drawing, and
			// invalidate redraws the map.
			activity.selectionOverlay.zoom = b.getInt("zoom");
			activity.mapView.invalidate();
		} else if (msg.what == R.id.done) {
			activity.finished = true;
			// 11 is the value ErrorClickListener stores; any other value, the default 0 included,
			// shows the failure error.
			if (activity.settings.getInt("error_bool_", 0) == 11)
				activity.saveOfflineMap();
			else
				activity.showFailedError();
		}
	}
}
