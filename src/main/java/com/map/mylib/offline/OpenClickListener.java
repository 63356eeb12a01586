/*
 * Hands a tap to its DownloaderActivity's openTileActivity and keeps no state besides that
 * activity.
 */
package com.map.mylib.offline;

import android.view.View;

/**
 * Opens the downloaded region on the map.
 */
final class OpenClickListener implements View.OnClickListener {
	final DownloaderActivity activity;

	OpenClickListener(DownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openTileActivity();
	}
}
