/*
 * Click handler that stores the stopped flag in the activity's settings and then stops the
 * download service, in that order.
 */
package com.map.mylib.offline;

import android.content.Intent;
import android.view.View;

import ir.at.smap.R;

/**
 * Stops the download service; the outcome flag 22 marks the download as stopped.
 */
final class PauseClickListener implements View.OnClickListener {
	final DownloaderActivity activity;

	PauseClickListener(DownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the flag is stored before the stop request below is
		// sent.
		activity.settings.edit().putInt("error_bool_", 22).commit();
		// The action is limited to this app's own package, so only its own service is matched.
		activity.stopService(new Intent(activity.getString(R.string.drdrdr))
				.setPackage(activity.getPackageName()));
	}
}
